package app.core.mobile.fragment;

import android.view.View;

import com.gartabex.android.fragment.StreakFragment;

/**
 * The streak screen's count step: the earlier count gives way to the new one (one more).
 */
public final class CountRunnable implements Runnable {

    private final StreakFragment fragment;

    public CountRunnable(StreakFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        StreakFragment.getOldStreakCountView(fragment).setVisibility(View.GONE);
        StreakFragment.getNewStreakCountView(fragment).setText(String.valueOf(StreakFragment.getStreakCount(fragment) + 1));
        StreakFragment.getNewStreakCountView(fragment).setVisibility(View.VISIBLE);
    }
}
