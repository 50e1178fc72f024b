package overlay;

import android.view.View;
import android.view.animation.Animation;

/**
 * Keeps the rewarded-chat overlay button wiggling while it is shown: each run of the animation
 * starts the next one until the button is hidden.
 */
public class OverlayAnimationListener implements Animation.AnimationListener {

    private final View button;

    public OverlayAnimationListener(View button) {
        this.button = button;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (button.isShown()) {
            button.startAnimation(animation);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
