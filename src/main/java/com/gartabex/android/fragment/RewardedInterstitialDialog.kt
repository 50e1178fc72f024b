package com.gartabex.android.fragment

import app.ads.EarningCallbackListener
import app.ads.RewardedInterstitialManager
import android.app.Dialog
import android.os.Bundle
import android.os.CountDownTimer
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import com.lorlavel.textplus.R
import rewards.earning.EarningServiceImpl
import app.services.AppServices

/**
 * Dialog that counts down before showing a rewarded interstitial ad for a top-up.
 */
class RewardedInterstitialDialog(val host: EarningCallbackListener, val gartaBexApi: AppServices, val topUpAmount: Int) : Dialog(host.activity) {

    /**
     * The countdown label for how many seconds before auto closing
     */
    var countdownLabel: TextView? = null
    /**
     * Created on attach. Cancelled on detach and by the "no thanks" button.
     */
    var countDownTimer: CountDownTimer? = null

    /**
     * Should the rewarded interstitial ad be preloaded
     */
    val preloadAd: Boolean = false

    companion object {
        const val DEFAULT_KIND = 0
    }

    /**
     * Called when the dialog is attached to window. Set window size.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Set after attach, when window attributes exist; MATCH_PARENT stretches the dialog to
        // full screen width.
        val layoutParams = window!!.attributes
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
        window?.attributes = layoutParams

        // Start ~6 second countdown
        countDownTimer = object : CountDownTimer(6000, 1000) {
            /**
             * Callback when the timer finishes
             */
            override fun onFinish() {
                // The ad is shown only if one is already loaded; otherwise the dialog simply
                // closes.
                dismiss()
                val adapter = (gartaBexApi.earningService as EarningServiceImpl).rewardedAdapter
                val manager: RewardedInterstitialManager = adapter as RewardedInterstitialManager
                val ad = manager.rewardedInterstitialAd
                if (ad != null) {
                    ad.show(host.activity) { }
                }
            }

            /**
             * Callback for each countdown tick.
             */
            override fun onTick(millisUntilFinished: Long) {
                // Integer division truncates, so 5400 ms remaining shows 5.
                countdownLabel?.text = context.getString(R.string.rewarded_int_countdown_format, millisUntilFinished / 1000)
            }
        }.start()
    }

    /**
     * Called when the dialog is created.
     */
    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // Must come before setContentView; requesting a window feature after content is added
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)

        setContentView(R.layout.dialog_fragment_rewarded_interstitial)
        // Kind 2 takes the router's default branch, which cancels the timer and dismisses.
        findViewById<Button>(R.id.rewarded_int_dialog_no_thanks).setOnClickListener(ViewClickRouter(this,2))

        // Format the body text and show additional topup amount
        findViewById<TextView>(R.id.rewarded_int_dialog_body).text = context.getString(R.string.rewarded_int_topup_body_format, topUpAmount)
        countdownLabel = findViewById(R.id.rewarded_int_dialog_countdown_text)

        // preloadAd is declared false, so this load does not run.
        if (preloadAd) {
            // Preload ad for later use
            ((gartaBexApi.earningService as EarningServiceImpl).rewardedAdapter as RewardedInterstitialManager).loadAd(host)
        }
    }

    /**
     * Called when the dialog is detached from window. Stop counter.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Cancelling keeps onFinish from dismissing or showing the ad after the dialog has left
        // the window.
        countDownTimer?.cancel()
    }
}
