/*
 * Relays the full-screen events of one loaded AdMob interstitial to the registry's listeners,
 * tagged with the ad's unit id. Dismissal and a failed show both remove the ad from admobAds under
 * its placement, so a fresh load is needed for that placement. A failed show notifies no listener.
 */
package app.ads.interstitial

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.gartabex.util.LogHelper

class InterstitialContentCallback(private val manager: AdsListenerRegistry, private val ad: InterstitialAd, private val request: InterstitialAdCookie) : FullScreenContentCallback() {
  override fun onAdDismissedFullScreenContent() {
    LogHelper.logDebug()
    manager.listeners.forEach {
      it?.onInterstitialDismissed(ad.adUnitId)
    }

    manager.admobAds.remove(request.placement)
  }

  override fun onAdFailedToShowFullScreenContent(adError: AdError) {
    LogHelper.logInfo()
    manager.admobAds.remove(request.placement)
  }

  override fun onAdShowedFullScreenContent() {
    LogHelper.logDebug()
    manager.listeners.forEach {
      it?.onInterstitialShown(ad.adUnitId)
    }
  }

  override fun onAdImpression() {
    LogHelper.logDebug()
  }

  override fun onAdClicked() {
    LogHelper.logDebug()
    manager.listeners.forEach {
      it?.onInterstitialClicked(ad.adUnitId)
    }
  }
}
