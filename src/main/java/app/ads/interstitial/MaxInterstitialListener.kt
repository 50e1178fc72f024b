/*
 * Receives MAX interstitial events for one request and forwards load, display, hide and click
 * events to the registry's listeners. Load failures use the same shared retryCount and delays as
 * the AdMob path, but there is no no-fill shortcut. The count must exceed maxRetries before
 * listeners hear of a failure.
 */
package app.ads.interstitial

import android.os.Handler
import android.os.Looper
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxError
import com.gartabex.util.LogHelper
import java.util.concurrent.TimeUnit
import kotlin.math.min
import kotlin.math.pow

class MaxInterstitialListener(private val manager: AdsListenerRegistry, private val request: InterstitialAdCookie) : MaxAdListener {
  override fun onAdLoaded(ad: MaxAd) {
    manager.retryCount = 0
    LogHelper.logDebug()
    manager.listeners.forEach {
      it?.onInterstitialLoaded(ad.adUnitId)
    }
  }

  override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
    // Give up once the retry limit is exceeded
    if (manager.retryCount > manager.maxRetries) {
      manager.retryCount = 0
      error.toString()
      LogHelper.logInfo()
      manager.listeners.forEach {
        it?.onInterstitialFailed(error.message)
      }
    } else {
      manager.retryCount++
      // Exponential backoff, capped at 64 seconds
      val retryDelay: Long = TimeUnit.SECONDS.toMillis(2.0.pow(min(6, manager.retryCount).toDouble()).toLong())
      // The retry reloads the MaxInterstitialAd stored for this placement. If none is stored, the
      // count still rises, but no retry is scheduled and no listener is told.
      val ad = manager.maxAds[request.placement]
      if (ad != null) {
        Handler(Looper.getMainLooper()).postDelayed({ ad.loadAd() }, retryDelay)
      }
    }
  }

  override fun onAdDisplayed(ad: MaxAd) {
    LogHelper.logDebug()
    manager.listeners.forEach {
      it?.onInterstitialShown(ad.adUnitId)
    }
  }

  override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {

  }

  override fun onAdHidden(ad: MaxAd) {
    LogHelper.logDebug()
    manager.listeners.forEach {
      it?.onInterstitialDismissed(ad.adUnitId)
    }
  }

  override fun onAdClicked(ad: MaxAd) {
    LogHelper.logDebug()
    manager.listeners.forEach {
      it?.onInterstitialClicked(ad.adUnitId)
    }
  }
}
