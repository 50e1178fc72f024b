package core.mobile.ui.fragment;

import com.gartabex.android.fragment.GartabexGoMainMenuFragment;

/**
 * Redraws the Go menu's cards and balance for the SIM's state, on the UI thread.
 */
public class RefreshRunnable implements Runnable {

    private final GartabexGoMainMenuFragment fragment;

    public RefreshRunnable(GartabexGoMainMenuFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.isAdded()) {
            fragment.refreshSubscriptionViews();
        }
    }
}
