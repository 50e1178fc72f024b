/*
 * Loads interstitials for each placement through AppLovin MAX or AdMob, depending on useAdMob, and
 * passes results on to the registered InterstitialListeners. Requests arrive as
 * InterstitialAdCookie objects; while ready is false they are parked in pendingCookie instead.
 * Loaded AdMob ads stay in admobAds until InterstitialContentCallback drops them. One retryCount
 * is shared by both networks and all placements, and both the AdMob callback here and
 * MaxInterstitialListener advance or reset it.
 */
package app.ads.interstitial

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import app.ads3.InterstitialAds
import app.ads3.InterstitialAds.InterstitialListener
import app.services.AppServices.LifecycleListener
import com.applovin.mediation.ads.MaxInterstitialAd
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.jakewharton.rxrelay2.BehaviorRelay
import com.gartabex.util.LogHelper
import java.util.Collections
import java.util.concurrent.TimeUnit
import kotlin.math.min
import kotlin.math.pow

/**
 * AppLovin / AdMob interstitial ad manager
 */
class AdsListenerRegistry : InterstitialAds, LifecycleListener {
  val maxAds = HashMap<String?, MaxInterstitialAd>()
  val admobAds = HashMap<String?, InterstitialAd>()

  val loadedRelay = BehaviorRelay.create<Boolean>()
  private val fgRelay = BehaviorRelay.create<Boolean>()
  private val bgRelay = BehaviorRelay.create<Boolean>()
  val listeners = Collections.synchronizedList(mutableListOf<InterstitialListener?>())

  val maxRetries = 3
  var retryCount = 0

  /**
   * Holds only the latest cookie received while not ready; each new one replaces the previous one.
   */
  var pendingCookie: Any? = null

  var ready = false

  var useAdMob = false

  val extras = Bundle()

  fun loadInterstitial(cookie: Any) {
    if (!ready) {
      pendingCookie = cookie
      LogHelper.logDebug()
      return
    }

    val request = cookie as? InterstitialAdCookie

    if (request == null) {
      LogHelper.logDebug()
      return
    }

    if (useAdMob) {
      loadAdMobInterstitial(request)
    } else {
      // Keyed by placement, so a null placement is a valid key. A later request for the same
      // placement reuses the first MaxInterstitialAd, along with the unit id and activity it was
      // built with.
      var ad = maxAds[request.placement]

      if (ad == null) {
        ad = MaxInterstitialAd(request.adUnitId, request.activity)
        maxAds[request.placement] = ad
      }

      // Each call installs a new listener bound to this request. loadAd is skipped when an ad is
      // already waiting.
      ad.setListener(MaxInterstitialListener(this, request))

      if (!ad.isReady) {
        ad.loadAd()
      }
    }
  }

  fun loadAdMobInterstitial(request: InterstitialAdCookie) {
    InterstitialAd.load(request.activity, request.adUnitId, AdRequest.Builder().apply {
      addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
    }.build(), object : InterstitialAdLoadCallback() {
      override fun onAdLoaded(ad: InterstitialAd) {
        admobAds[request.placement] = ad
        retryCount = 0
        LogHelper.logDebug()

        ad.fullScreenContentCallback = InterstitialContentCallback(this@AdsListenerRegistry, ad, request)
        listeners.forEach {
          it?.onInterstitialLoaded(ad.adUnitId)
        }
      }

      override fun onAdFailedToLoad(adError: LoadAdError) {
        adError.toString()
        LogHelper.logInfo()

        // Give up once the retry limit is exceeded or when there is no fill
        if (retryCount > maxRetries || adError.code == AdRequest.ERROR_CODE_NO_FILL) {
          retryCount = 0
          listeners.forEach {
            it?.onInterstitialFailed(adError.toString())
          }
        } else {
          retryCount++
          // Exponential backoff, capped at 64 seconds
          val retryDelay: Long = TimeUnit.SECONDS.toMillis(2.0.pow(min(6, retryCount).toDouble()).toLong())
          // Retries run on the main thread with the same request and the same extras bundle.
          Handler(Looper.getMainLooper()).postDelayed({ loadAdMobInterstitial(request) }, retryDelay)
        }
      }
    })
  }

  override fun onCreate() {
    // Interface implementation for lifecycle event listening only
  }

  override fun onCreateComplete() {
    // Interface implementation for lifecycle event listening only
  }

  override fun onBackground() {
    // Interface implementation for lifecycle event listening only
  }

  override fun onDestroy() {
    // Interface implementation for lifecycle event listening only
  }

  override fun destroy() {
  }
}
