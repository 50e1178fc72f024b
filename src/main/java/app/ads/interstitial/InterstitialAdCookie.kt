/*
 * Carries one interstitial request: the two contexts, the ad unit id and the placement key.
 */
package app.ads.interstitial

import android.app.Activity
import android.content.Context

class InterstitialAdCookie(
  val appContext: Context,
  val activity: Activity,
  val adUnitId: String?,
  val placement: String?
)
