/*
 * Hides a smart reply container once an animation on it finishes; start and repeat events are
 * ignored.
 */
package app.smartreply;

import android.view.View;
import android.view.animation.Animation;

import com.gartabex.android.smart_reply.SmartReplyContainerView;

public final class HideOnAnimationEndListener implements Animation.AnimationListener {

    public final SmartReplyContainerView view;

    public HideOnAnimationEndListener(SmartReplyContainerView view) {
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // GONE rather than INVISIBLE, so the container no longer takes layout space.
        view.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
