package com.gartabex.android.fragment

import android.view.View

/**
 * The no-thanks button of the rewarded interstitial dialog (kind 2, the only kind built): stops
 * its countdown and closes it.
 */
class ViewClickRouter(val target: Any, val kind: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            else -> (target as RewardedInterstitialDialog).apply {
                countDownTimer?.cancel()
                dismiss()
            }
        }
    }
}
