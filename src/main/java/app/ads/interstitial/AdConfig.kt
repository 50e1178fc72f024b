/*
 * Builds the interstitial request for the list_return placement, choosing between two
 * string-resource ad unit ids through useAdMobUnit.
 */
package app.ads.interstitial

import android.app.Activity
import android.content.Context
import com.lorlavel.textplus.R
import com.gartabex.android.GartaBexApplication

class AdConfig(application: GartaBexApplication) {
  var useAdMobUnit = true

  fun createRequest(appContext: Context, activity: Activity): InterstitialAdCookie {
    val adUnitId = activity.getString(if (useAdMobUnit) R.string.admob_interstitial_ad_unit_id else R.string.list_return_int_ad_unit_id)
    return InterstitialAdCookie(appContext, activity, adUnitId, "list_return")
  }
}
