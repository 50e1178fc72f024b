/*
 * Picks the container views a banner slot draws into and leaves loading, refreshing, hiding and
 * resetting to subclasses. bindViews must run before a subclass's load, because until then
 * adContainer and loadingContainer are null.
 */
package app.ads.banner

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import app.services.AppServices
import app.services.ConnectivityListener
import com.lorlavel.textplus.R

abstract class BannerAdAdapter(
  val activity: Activity,
  val appState: AppServices,
  val placement: String?
) : ConnectivityListener {
  var active = true
  var loadingContainer: View? = null
  var adContainer: ViewGroup? = null

  fun bindViews(rootView: View) {
    val persistentAdContainer = rootView.findViewById<ViewGroup>(R.id.persistent_ad_container)
    val persistentAdLoadingContainer = rootView.findViewById<ViewGroup>(R.id.persistent_ad_loading_container)

    // The persistent pair is used only when the remote flag is on and both views exist in
    // rootView. Otherwise the regular pair is used. Either way, the container not chosen is set to
    // GONE so that a single slot shows.
    if (appState.remoteConfigService.isPersistentAdEnabled() && persistentAdContainer != null && persistentAdLoadingContainer != null) {
      adContainer = persistentAdContainer
      loadingContainer = persistentAdLoadingContainer
      rootView.findViewById<View>(R.id.ad_container)?.visibility = View.GONE
    } else {
      loadingContainer = rootView.findViewById<View>(R.id.ad_loading_container)
      adContainer = rootView.findViewById<ViewGroup>(R.id.ad_container)
      persistentAdContainer?.let { it.visibility = View.GONE }
    }
  }

  abstract fun load()
  abstract fun refresh()
  abstract fun hide()
  abstract fun reset()
}
