/*
 * Sets the view to GONE only when the animation ends, so it stays visible while the animation
 * runs. Start and repeat do nothing.
 */
package com.gartabex.android.fragment

import android.view.View
import android.view.animation.Animation

/** AnimationListener to hide View after animation is completed.  */
class HideViewAnimationListener(private val view: View) : Animation.AnimationListener {
    override fun onAnimationStart(animation: Animation) {}

    override fun onAnimationEnd(animation: Animation) {
        view.visibility = View.GONE
    }

    override fun onAnimationRepeat(animation: Animation) {}
}
