/*
 * Coordinates rewarded earning: an offer wall connected through the Tapjoy SDK, a pool of rewarded
 * ad controllers, and interstitial ads shown by placement. Callers register EarningServiceListener
 * objects, and ad SDK callbacks reach the inner CallbackDispatcher, which posts each event to
 * every registered listener on uiExecutor. startEarning connects the offer wall and initializes
 * rewarded ads, preload fills the controller pool and starts loading, and checkAvailability shows
 * a ready ad or reports NO_VIDEO. Interstitial calls cast adProvider to AdsListenerRegistry and
 * pick its admobAds or maxAds map by its useAdMob flag. destroy unregisters from remote config and
 * then drops the provider and service references.
 */
package rewards.earning

import android.text.TextUtils
import com.lorlavel.textplus.R
import com.google.android.play.core.assetpacks.h2_2
import com.gartabex.ads.EarningServiceListener
import com.gartabex.ads.EarningServiceListener.EarningErrorCode
import com.gartabex.android.GartaBexApplication
import com.gartabex.android.analytics.NPAnalyticsWrapperImpl
import com.gartabex.configuration.RemoteConfigService
import com.gartabex.network.UrlHelper
import com.gartabex.user.UserService
import com.gartabex.util.LogHelper
import com.gartabex.util.StringUtils
import com.tapjoy.Tapjoy
import java.util.Hashtable
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import app.ads.EarningCallbackListener
import app.ads.RewardedAdController
import app.ads.RewardedInterstitialManager
import app.ads.TapjoyConnectListener
import app.ads.TapjoyOfferWall
import app.ads3.AdComponent
import app.ads3.AdContext
import ads.EarningService
import app.ads3.InterstitialAds
import app.ads3.NativeAds
import app.ads3.RewardedAds
import io.reactivex.Observable
import app.services.AppServices
import app.services.TaskExecutor
import app.services.ConnectivityListener
import app.property.ScheduleListener
import app.ads.interstitial.InterstitialAdCookie
import app.ads.interstitial.AdsListenerRegistry

/**
 * remoteConfig must be non-null at construction, because init dereferences it with !! to register
 * this instance as a listener.
 */
class EarningServiceImpl(
    var adProvider: InterstitialAds?,
    val uiExecutor: TaskExecutor,
    var remoteConfig: RemoteConfigService?,
    var userService: UserService?
) : EarningService, AppServices.LifecycleListener,
    ConnectivityListener, AdComponent, ScheduleListener {

    val tag = EarningServiceImpl::class.java.simpleName
    /**
     * Despite its declared type, startEarning casts this to TapjoyOfferWall, so any value assigned
     * must be one; while it is null, offer wall setup is skipped.
     */
    var interstitialAdapter: RewardedAds? = null
    /**
     * checkAvailability and preload cast this to RewardedInterstitialManager; while it is null,
     * preload does nothing and checkAvailability reports NO_VIDEO.
     */
    var rewardedAdapter: NativeAds? = null
    /**
     * Holds the AdContext from the latest checkAvailability or preload call; preload reads it back
     * and casts it to EarningCallbackListener.
     */
    var cookie: AdContext? = null
    /**
     * Guarded by locking the list itself: addListener, removeListener, checkAvailability and every
     * dispatcher callback synchronize on it.
     */
    val listeners: MutableList<EarningServiceListener> = ArrayList()
    val executor: ExecutorService
    /**
     * This one dispatcher is handed to the offer wall, the Tapjoy connect listener and the
     * rewarded manager, so all their events reach the same listener list.
     */
    val dispatcher: CallbackDispatcher

    /**
     * Each callback takes the listeners lock only while queueing one Runnable per listener; the
     * listeners themselves run later on uiExecutor. A listener removed after its Runnable was
     * queued still receives that event.
     */
    inner class CallbackDispatcher(val uiExecutor: TaskExecutor) :
        EarningServiceListener {

        override fun onRewardedVideoShown() {
            synchronized(listeners) {
                for (listener in listeners) {
                    uiExecutor.post(Runnable { listener.onRewardedVideoShown() })
                }
            }
        }

        override fun onRewardedVideoDismissed() {
            synchronized(listeners) {
                for (listener in listeners) {
                    uiExecutor.post(Runnable { listener.onRewardedVideoDismissed() })
                }
            }
        }

        override fun onRewardedVideoLoadFailed(adapter: NativeAds?, errorCode: EarningErrorCode?) {
            synchronized(listeners) {
                for (listener in listeners) {
                    uiExecutor.post(Runnable { listener.onRewardedVideoLoadFailed(adapter, errorCode) })
                }
            }
        }

        override fun onOfferWallFailed(errorCode: EarningErrorCode?) {
            synchronized(listeners) {
                for (listener in listeners) {
                    uiExecutor.post(Runnable { listener.onOfferWallFailed(errorCode) })
                }
            }
        }

        override fun onRewardedVideoShowFailed(errorCode: EarningErrorCode?) {
            synchronized(listeners) {
                when (errorCode) {
                    // NO_VIDEO and FAILED are logged first; every error code, including these, is
                    // then forwarded unchanged to all listeners.
                    EarningErrorCode.NO_VIDEO, EarningErrorCode.FAILED -> {
                        LogHelper.debug()
                    }
                    else -> {}
                }
                for (listener in listeners) {
                    uiExecutor.post(Runnable { listener.onRewardedVideoShowFailed(errorCode) })
                }
            }
        }

        override fun onOfferWallDismissed() {
            synchronized(listeners) {
                for (listener in listeners) {
                    uiExecutor.post(Runnable { listener.onOfferWallDismissed() })
                }
            }
        }

        override fun onRewardEarned(progress: Int) {
            synchronized(listeners) {
                for (listener in listeners) {
                    uiExecutor.post(Runnable { listener.onRewardEarned(progress) })
                }
            }
            // The backend has granted the credits (server-side verification); fetch the new balance.
            userService?.refreshUserBalance()
        }

        override fun onOfferWallConnected() {
            synchronized(listeners) {
                for (listener in listeners) {
                    uiExecutor.post(Runnable { listener.onOfferWallConnected() })
                }
            }
        }

        override fun onRewardedInterstitialLoaded() {
            synchronized(listeners) {
                for (listener in listeners) {
                    uiExecutor.post(Runnable { listener.onRewardedInterstitialLoaded() })
                }
            }
        }

        override fun onOfferWallShown() {
            synchronized(listeners) {
                for (listener in listeners) {
                    uiExecutor.post(Runnable { listener.onOfferWallShown() })
                }
            }
        }

        override fun onRewardedInterstitialLoadFailed() {
            synchronized(listeners) {
                for (listener in listeners) {
                    uiExecutor.post(Runnable { listener.onRewardedInterstitialLoadFailed() })
                }
            }
        }

        override fun onGameDemoFinished() {
            synchronized(listeners) {
                for (listener in listeners) {
                    uiExecutor.post(Runnable { listener.onGameDemoFinished() })
                }
            }
            // As in onRewardEarned, the balance refresh happens after the events are queued and
            // runs on the calling thread, not on uiExecutor.
            userService?.refreshUserBalance()
        }

        override fun onGameDemoError(errorCode: EarningErrorCode?) {
            synchronized(listeners) {
                for (listener in listeners) {
                    uiExecutor.post(Runnable { listener.onGameDemoError(errorCode) })
                }
            }
        }

        override fun onRewardedVideoLoaded(adapter: NativeAds?) {
            synchronized(listeners) {
                for (listener in listeners) {
                    uiExecutor.post(Runnable { listener.onRewardedVideoLoaded(adapter) })
                }
            }
        }
    }

    /**
     * Removing a listener that was never added leaves the list unchanged.
     */
    override fun removeListener(listener: EarningServiceListener) {
        synchronized(listeners) {
            if (listeners.contains(listener)) {
                listeners.remove(listener)
            }
        }
    }

    /**
     * Requires a logged-in user with a loaded profile. The offer wall is set up first if
     * interstitialAdapter is set, then the rewarded manager is initialized if rewardedAdapter is
     * set.
     */
    override fun startEarning(d: AdContext) {
        // Does nothing when there is no userService or no user loaded.
        userService?.takeIf { it.isLoggedIn() }?.getUser()?.let {
            val userId = it.userId
            val currency_type = it.currencyType
            val tapjoyAdapter = interstitialAdapter
            if (tapjoyAdapter != null) {
                LogHelper.debug()
                val offerWall = tapjoyAdapter as TapjoyOfferWall
                // d must be an EarningCallbackListener; otherwise every listener is sent
                // onOfferWallFailed(FAILED) and then the exception is thrown, before the offer
                // wall gets its listener.
                if (d !is EarningCallbackListener) {
                    dispatcher.onOfferWallFailed(EarningErrorCode.FAILED)
                    throw IllegalArgumentException("The first parameters has to be an EarningCookie")
                }
                offerWall.listener = dispatcher
                offerWall.currency = currency_type
                // Tapjoy is connected only once
                if (!offerWall.initialized.getAndSet(true)) {
                    LogHelper.debug()
                    val connectFlags = Hashtable<String, Any>()
                    connectFlags["USER_ID"] = userId
                    connectFlags["ENABLE_LOGGING"] = "false"
                    val applicationContext = d.context.applicationContext
                    // The storage environment picks the SDK key: for example, PRD selects
                    // tapjoy_live_key. A null session, a null storage or any other environment
                    // falls to the else branch.
                    val session = (d.context.applicationContext as GartaBexApplication).appComponents
                    val environment = session?.storage?.getEnvironment()
                    val sdkKey = when (environment) {
                        UrlHelper.Environments.PRD -> d.context.getString(R.string.tapjoy_live_key)
                        UrlHelper.Environments.SANDBOX -> d.context.getString(R.string.tapjoy_sandbox_key)
                        UrlHelper.Environments.STAGE -> d.context.getString(R.string.tapjoy_stage_key)
                        else -> "YOUR_TAPJOY_SDK_KEY"
                    }
                    LogHelper.debug()
                    // The connect result comes back through TapjoyConnectListener to the
                    // dispatcher, and from there to the listeners.
                    Tapjoy.connect(applicationContext, sdkKey, connectFlags, TapjoyConnectListener(dispatcher))
                    Tapjoy.setUserID(userId)
                    Tapjoy.setDebugEnabled(false)
                } else {
                    LogHelper.debug()
                }
            }
            val rewardedManager = rewardedAdapter
            if (rewardedManager != null) {
                LogHelper.debug()
                (rewardedManager as RewardedInterstitialManager).initializeAds(d, dispatcher)
            }
        }
    }

    /**
     * @param d - AdContext object
     * Shows a ready rewarded ad if there is one, otherwise notifies the listeners through
     * [EarningServiceListener.onRewardedVideoShowFailed] with NO_VIDEO.
     */
    override fun checkAvailability(d: AdContext) {
        cookie = d
        // Stays false unless the manager's controller list exists and at least one controller
        // reports ready.
        var isReady = false
        val rewardedManager = rewardedAdapter
        if (rewardedManager != null) {
            val manager = rewardedManager as RewardedInterstitialManager
            LogHelper.debug()
            val controllers = manager.adapters
            if (controllers != null) {
                synchronized(controllers) {
                    // The scan runs under the list's lock, so preload cannot add controllers
                    // meanwhile. With three controllers where only the second is ready, any()
                    // returns true and showReadyAd is called.
                    isReady = controllers.any { it.isReadyToShow() }
                }
            }
            if (isReady) {
                (rewardedAdapter as RewardedInterstitialManager).showReadyAd()
                return
            }
        }
        LogHelper.debug()
        // Reached when there is no rewarded adapter or no controller is ready, so every listener
        // learns there is no video.
        synchronized(listeners) {
            for (listener in listeners) {
                uiExecutor.post { listener.onRewardedVideoShowFailed(EarningErrorCode.NO_VIDEO) }
            }
        }
    }

    override fun onCreate() {}
    override fun onCreateComplete() {}
    override fun onBackground() {}
    override fun onDestroy() {}
    /**
     * remoteConfig is unregistered before it is cleared, because the reference is needed to remove
     * this listener.
     */
    override fun destroy() {
        adProvider = null
        if (remoteConfig != null) {
            remoteConfig!!.unregisterListener(this)
        }
        remoteConfig = null
        userService = null
    }

    override fun onScheduleTick() {
        LogHelper.debug()
    }

    fun onConnectivityChanged() {}
    override fun closeAd(cookie: Any?) {
        val service = userService
        // If h2_2.e returns true for the current user, no further interstitial is requested.
        if (service != null && h2_2.e(service.getUser())) {
            return
        }
        (adProvider as AdsListenerRegistry).loadInterstitial(cookie!!)
    }

    override fun getReadyState(): Observable<Boolean>? {
        val provider = adProvider
        if (provider != null) {
            // hide() wraps the relay as a plain Observable, so callers can subscribe to load state
            // but cannot push values into it.
            return (provider as AdsListenerRegistry).loadedRelay.hide()
        }
        return null
    }

    override fun addListener(listener: EarningServiceListener) {
        synchronized(listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener)
            }
        }
    }

    /**
     * Returns false for a null cookie, a null adProvider or a cookie that is not an
     * InterstitialAdCookie.
     */
    override fun isReady(cookie: Any?): Boolean {
        var ready = false
        if (cookie == null) {
            return false
        }
        val provider = adProvider
        if (provider != null) {
            val manager = provider as AdsListenerRegistry
            val adReady = if (cookie !is InterstitialAdCookie) {
                LogHelper.debug()
                false
            } else if (manager.useAdMob) {
                // On the AdMob path, an entry existing for the placement counts as ready; on the
                // other path, the maxAds entry must exist and report isReady.
                manager.admobAds[cookie.placement] != null
            } else {
                manager.maxAds[cookie.placement]?.isReady ?: false
            }
            if (adReady) {
                ready = true
            }
        }
        return ready
    }

    /**
     * On the AdMob path, a missing placement is skipped silently; on the maxAds path, a missing ad
     * is logged as an error and an ad not yet ready is only logged.
     */
    override fun showAd(cookie: Any?) {
        val manager = adProvider as AdsListenerRegistry
        if (cookie !is InterstitialAdCookie) {
            LogHelper.debug()
        } else if (manager.useAdMob) {
            manager.admobAds[cookie.placement]?.show(cookie.activity)
        } else {
            val ad = manager.maxAds[cookie.placement]
            if (ad == null) {
                LogHelper.error()
            } else if (!ad.isReady) {
                LogHelper.debug()
            } else {
                ad.showAd()
            }
        }
    }

    override fun preload(d: AdContext) {
        // Store the current AdContext
        cookie = d

        // Start loading if the manager isn't ready yet
        if (rewardedAdapter != null) {
            // initializeAds runs only while the manager is not ready, so repeated preloads do not
            // initialize it again.
            if (!(rewardedAdapter as RewardedInterstitialManager).ready) {
                (rewardedAdapter as RewardedInterstitialManager).initializeAds(d, dispatcher)
            }
            val manager = rewardedAdapter as RewardedInterstitialManager
            val controllers = manager.adapters
            if (controllers != null) {
                LogHelper.debug()
                // Requires d to be an EarningCallbackListener whose application is a
                // GartaBexApplication with non-null appComponents and storage, otherwise the cast
                // or !! throws.
                val callback = cookie as EarningCallbackListener
                val session = (callback.context.applicationContext as GartaBexApplication).appComponents!!
                val context = callback.context
                // The unit id is chosen as follows: "force_failed_unit_id" if storage flags
                // rewarded failures; otherwise "CA" gets the CA id, "US" the US id, and another
                // country such as "GB" the row id. An empty country or no user falls back to the
                // US id.
                val unitId: String = if (session.storage!!.isAdmobRewardedFailures()) {
                    "force_failed_unit_id"
                } else {
                    val user = session.userService.user
                    if (user != null) {
                        val country = user.country
                        if (!TextUtils.isEmpty(country)) {
                            if ("CA" == country) {
                                context.getString(R.string.admob_ca_ad_unit_id_mediation)
                            } else if ("US" == country) {
                                context.getString(R.string.admob_us_ad_unit_id_mediation)
                            } else {
                                context.getString(R.string.admob_row_ad_unit_id_mediation)
                            }
                        } else {
                            context.getString(R.string.admob_us_ad_unit_id_mediation)
                        }
                    } else {
                        context.getString(R.string.admob_us_ad_unit_id_mediation)
                    }
                }
                // Both a non-empty unit id and a user are needed to fill the pool; otherwise the
                // manager's listener, if set, gets onRewardedVideoLoadFailed(FAILED).
                if (!StringUtils.isEmpty(unitId) && session.userService.user != null) {
                    manager.eventListener?.let {
                        (it as NPAnalyticsWrapperImpl).trackEvent("preloadVideo", hashMapOf("note" to "c"))
                    }
                    // Requires a logged-in user, checked above.
                    val userId = session.userService.user!!.userId
                    // Fill the pool of ad controllers up to the configured count
                    synchronized(controllers) {
                        // Adds controllers until the list reaches the remote pool size, for
                        // example two controllers when the size is 1 and the configured count is
                        // 3. A list already at or above the count gains nothing and loses nothing.
                        while (controllers.size < manager.remoteConfig.getRewardedAdPoolSize()) {
                            controllers.add(RewardedAdController(userId, unitId, callback.activity, manager))
                        }
                    }
                    // Loading is posted to the manager's main handler, so it starts only after the
                    // pool has been filled.
                    manager.mainHandler.post { manager.startLoading() }
                } else {
                    manager.listener?.let {
                        LogHelper.debug()
                        it.onRewardedVideoLoadFailed(manager, EarningErrorCode.FAILED)
                    }
                }
            }
        }
    }

    init {
        executor = Executors.newSingleThreadExecutor()
        // The dispatcher exists before registration, so a config callback never finds it unset.
        dispatcher = CallbackDispatcher(uiExecutor)
        // This registration is undone by destroy.
        remoteConfig!!.registerListener(this)
    }
}
