/*
 * Makes the view VISIBLE as the animation starts, so it is seen while the animation runs. End and
 * repeat leave visibility unchanged.
 */
package com.gartabex.android.fragment

import android.view.View
import android.view.animation.Animation

class ShowViewAnimationListener(private val view: View) : Animation.AnimationListener {
    override fun onAnimationStart(animation: Animation) {
        view.visibility = View.VISIBLE
    }

    override fun onAnimationEnd(animation: Animation) {}

    override fun onAnimationRepeat(animation: Animation) {}
}
