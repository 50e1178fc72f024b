package app.core.mobile.fragment;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.gartabex.android.fragment.StreakFragment;

/**
 * Closes the streak screen (its host activity).
 */
public final class CloseClickListener implements View.OnClickListener {

    private final StreakFragment fragment;

    public CloseClickListener(StreakFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        FragmentActivity activity = fragment.getActivity();
        if (activity != null) {
            activity.finish();
        }
    }
}
