/*
 * Shows one AdMob banner in the container chosen by bindViews, tracked by four flags. load creates
 * and attaches the AdView once, then waits for a layout pass. The first pass fixes the ad size and
 * calls requestAd, which sends the request with consent extras and shows the loading view.
 * BannerAdListener later swaps the loading view for the ad. refresh asks again only while
 * adVisible is false, and hide or reset clear it so the next refresh reloads.
 */
package app.ads.banner

import android.app.Activity
import android.os.Bundle
import android.view.View
import com.lorlavel.textplus.R
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.play.core.assetpacks.h2_2
import com.gartabex.android.GartaBexApplication
import com.gartabex.util.LogHelper
import com.ogury.cm.OguryChoiceManager
import app.services.AppServices

class BannerAdAdapterImpl(
  activity: Activity,
  appState: AppServices,
  placement: String?
) : BannerAdAdapter(activity, appState, placement) {

  var adView: AdView? = null
  /**
   * Set once in updateAdSize. requestAd sends nothing until it is true, and the library accepts an
   * ad size only once per AdView.
   */
  var adSizeSet = false
  /**
   * Limits load's view creation and layout listener to a single run. Nothing in this class clears
   * it, so later load calls only show the container again.
   */
  var adRequested = false
  var adVisible = false
  val logTag = "TPAdmobBannerAdAdapter"

  override fun load() {
    if (!active) {
      hide()
      return
    }

    // When h2_2.e returns true for the current user, the slot is hidden before any view or request
    // is made.
    if (h2_2.e(appState.userService.currentUser)) {
      hide()
      return
    }

    // A slot that hide() took away shows again for a user who gets banners.
    adContainer?.visibility = View.VISIBLE

    if (adRequested) {
      return
    }

    adRequested = true

    if (adView == null) {
      adView = AdView(activity).apply {
        adUnitId = when (placement) {
          "list_view" -> {
            activity.getString(R.string.admob_banner_list_ad_unit_id)
          }

          "detail" -> {
            activity.getString(R.string.admob_banner_detail_ad_unit_id)
          }

          else -> ""
        }

        setBackgroundColor(activity.resources.getColor(R.color.gray_button, null))
        // Stays invisible under the loading view until BannerAdListener.onAdLoaded reveals it.
        visibility = View.INVISIBLE
      }.also {
        adContainer?.addView(it)
      }
    }

    adView!!.adListener = BannerAdListener(this)

    // Size the ad to the container once it has been laid out
    adContainer?.viewTreeObserver?.addOnGlobalLayoutListener { updateAdSize(this) }
  }

  override fun refresh() {
    if (!active) {
      hide()
      return
    }

    if (!adVisible) {
      requestAd()
    }
  }

  override fun hide() {
    adContainer?.visibility = View.GONE
    adVisible = false
  }

  override fun reset() {
    adVisible = false
  }

  override fun destroy() {
    adView?.destroy()
  }

  fun requestAd() {
    if (!active) {
      hide()
      return
    }

    // No request can go out before the size is known. load is started if it has not run yet, and
    // the layout pass it waits for calls back into this method.
    if (!adSizeSet) {
      if (!adRequested) {
        load()
      }

      return
    }

    adView?.loadAd(AdRequest.Builder().apply {
      val bundle = Bundle()
      val application = activity.application as GartaBexApplication
      val gdprService = application.appComponents.remoteConfig

      // Pass the user's CCPA / GDPR consent state on to AdMob
      if (gdprService.isConsentRequired()) {
        // If the consent manager throws IllegalStateException, the request goes out as
        // non-personalised, with whatever extras were set before the throw.
        try {
          if (OguryChoiceManager.ccpaApplies()) {
            bundle.putString("IABUSPrivacy_String", OguryChoiceManager.CcpafV1.getUspString())
          } else if (OguryChoiceManager.gdprApplies()) {
            bundle.putString("npa", if (OguryChoiceManager.TcfV2.isAccepted(3)) "0" else "1")
          }
        } catch (ex: IllegalStateException) {
          bundle.putString("npa", "1")
          ex.toString()
          LogHelper.logInfo()
        }
      }

      addNetworkExtrasBundle(AdMobAdapter::class.java, bundle)
    }.build())

    adVisible = true
    loadingContainer?.visibility = View.VISIBLE
  }

  companion object {
    private fun updateAdSize(adapter: BannerAdAdapterImpl) {
      if (!adapter.adSizeSet) {
        adapter.adView?.adSize = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
          // Width in dp is the container's pixel width divided by density. For example, 1080 px at
          // density 2.75 gives 392.7, which is truncated to 392. The window width is used only
          // when there is no container.
          val adWidth =
            (adapter.adContainer?.width
              ?: adapter.activity.windowManager.currentWindowMetrics.bounds.width()) / adapter.activity.resources.displayMetrics.density
          AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(adapter.activity, adWidth.toInt())
        } else {
          AdSize.BANNER
        }

        adapter.adSizeSet = true
        adapter.requestAd()
      }
    }
  }
}
