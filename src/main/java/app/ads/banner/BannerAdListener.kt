/*
 * Turns the load results of a BannerAdAdapterImpl's AdView into view changes. Success hides the
 * loading view and reveals the ad. Failure only logs, so adVisible stays set and refresh sends
 * nothing new until hide or reset clears it.
 */
package app.ads.banner

import android.view.View
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.LoadAdError
import com.gartabex.util.LogHelper
import java.util.Objects

class BannerAdListener(private val owner: BannerAdAdapterImpl) : AdListener() {
  override fun onAdLoaded() {
    Objects.toString(owner.adView?.responseInfo)
    LogHelper.logDebug()
    owner.loadingContainer?.visibility = View.GONE
    owner.adView?.visibility = View.VISIBLE
  }

  override fun onAdFailedToLoad(adError: LoadAdError) {
    Objects.toString(adError.responseInfo)
    LogHelper.logInfo()
  }

  override fun onAdOpened() {}

  override fun onAdClicked() {}

  override fun onAdClosed() {}

  override fun onAdImpression() {}
}
