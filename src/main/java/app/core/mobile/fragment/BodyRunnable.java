package app.core.mobile.fragment;

import android.view.View;

import com.gartabex.android.fragment.StreakFragment;

/**
 * The streak screen's last step: the body text comes up after the count.
 */
public final class BodyRunnable implements Runnable {

    private final StreakFragment fragment;

    public BodyRunnable(StreakFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.bodyView.setVisibility(View.VISIBLE);
    }
}
