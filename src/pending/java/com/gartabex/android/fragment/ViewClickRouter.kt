package com.gartabex.android.fragment

import android.view.View

/**
 * kind selects the action; target must match that kind's type or the cast fails.
 */
class ViewClickRouter(val target: Any, val kind: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            0 -> CheckEmailCodeVerificationFragment.navigateUp(target as CheckEmailCodeVerificationFragment, view)
            1 -> GroupConversationFragment.toggleAttachmentTray(target as GroupConversationFragment, view)
            else -> (target as RewardedInterstitialDialog).apply {
                countDownTimer?.cancel()
                dismiss()
            }
        }
    }
}
