package com.gartabex.android.ads

import app.inapp.InAppMessageManager
import android.app.Activity
import android.app.Application
import android.os.Build
import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import com.lorlavel.textplus.R
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd
import com.google.android.play.core.assetpacks.h2_2
import com.gartabex.android.GartaBexApplication
import com.gartabex.network.UrlHelper
import com.gartabex.util.LogHelper
import com.ogury.cm.OguryChoiceManager
import java.util.Date
import java.util.concurrent.TimeUnit

/**
 * Each instance registers for activity and process callbacks on construction, so it tracks the
 * current activity and tries to show an ad whenever the app comes to the foreground.
 */
class AppOpenAdsManager(private val myApplication: GartaBexApplication) : Application.ActivityLifecycleCallbacks, LifecycleObserver {
    private var appOpenAd: AppOpenAd? = null
    private var loadCallback: AppOpenAd.AppOpenAdLoadCallback? = null
    private var currentActivity: Activity? = null

    /**
     * While false, getShouldSkipAppOpenProcess returns true, so nothing is fetched or shown until
     * setCmpInitialized(true).
     */
    private var cmpInitialized: Boolean = false

    /**
     * Set only once the SDK reports the ad on screen and cleared on dismissal; blocks a second
     * show over the first.
     */
    private var isShowingAd = false

    /** Keep track of the time an app open ad is loaded to ensure you don't show an expired ad. */
    private var loadTime: Long = 0

    init {
        myApplication.registerActivityLifecycleCallbacks(this)
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
    }

    /** Utility method to check if ad was loaded more than n hours ago. */
    private fun wasLoadTimeLessThanNHoursAgo(numHours: Long): Boolean {
        val dateDifference: Long = (Date().time - loadTime)
        val numMilliSecondsPerHour: Long = 3600000
        // Worked number: for numHours 4 the limit is 4 * 3600000 = 14,400,000 ms.
        return dateDifference < numMilliSecondsPerHour * numHours
    }

    /** Utility method to request an Ad. */
    fun fetchAd() {
        // Have unused ad, no need to fetch another.
        if (isAdAvailable()) {
            return
        }

        if(getShouldSkipAppOpenProcess()) {
            return
        }

        loadCallback = object : AppOpenAd.AppOpenAdLoadCallback() {
            /**
             * Called when an app open ad has loaded.
             *
             * @param ad the loaded app open ad.
             */
            override fun onAdLoaded(ad: AppOpenAd) {
                // Stored together with loadTime so the 4-hour expiry in isAdAvailable counts from
                // this load.
                this@AppOpenAdsManager.appOpenAd = ad
                this@AppOpenAdsManager.loadTime = Date().time
            }

            /**
             * Called when an app open ad has failed to load.
             *
             * @param loadAdError the error.
             */
            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                loadAdError.message
                LogHelper.logDebug()
            }
        }
        val request: AdRequest = getAdRequest()
        AppOpenAd.load(
            myApplication, getAdUnitId(), request,
            AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback!!
        )
    }

    /**
     * LifecycleObserver method that shows the app open ad when the app moves to foreground.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onStart() {
        // Show app open ad if we are starting the app from the background.
        showAdIfAvailable()
        LogHelper.logDebug()
    }

    /**
     * Shows the ad if one isn't already showing.
     */
    fun showAdIfAvailable() {
        // Only show ad if there is not already an app open ad currently showing
        // and an ad is available.
        if (!isShowingAd && isAdAvailable() && (currentActivity != null)) {

            // A held ad is kept but not shown if the user has since become ineligible.
            if(getShouldSkipAppOpenProcess()) {
                return
            }

            LogHelper.logDebug()

            // Set before show(). It is cleared on dismissal or show failure only above API 26, so
            // on API 26 and below it stays true.
            InAppMessageManager.getInstance().setReady(true)

            appOpenAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
                /** Called when full screen content is dismissed. */
                override fun onAdDismissedFullScreenContent() {
                    // Set the reference to null so isAdAvailable() returns false.
                    appOpenAd = null
                    isShowingAd = false

                    // appOpenAd is cleared first, so isAdAvailable is false and this starts a
                    // fresh load.
                    fetchAd()
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
                        InAppMessageManager.getInstance().setReady(false)
                    }
                }

                /** Called when fullscreen content failed to show. */
                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    // appOpenAd is cleared here, so a fresh ad is loaded instead of retrying this
                    // single-use one.
                    appOpenAd = null
                    fetchAd()
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
                        InAppMessageManager.getInstance().setReady(false)
                    }
                }

                /** Called when fullscreen content is shown. */
                override fun onAdShowedFullScreenContent() {
                    isShowingAd = true
                }
            }
            appOpenAd?.show(currentActivity!!)
        } else {
            LogHelper.logDebug()
            // Also reached while an ad is showing or no activity is tracked; fetchAd returns at
            // once if an unexpired ad is held.
            fetchAd()
        }
    }

    /**
     * The bundle stays empty when CMP is off or neither region applies. If the consent manager
     * throws IllegalStateException, the request uses whatever was added before.
     */
    private fun getAdRequest(): AdRequest {
        val extrasBundle = Bundle()
        if (myApplication.appComponents.remoteConfig.isConsentRequired()) {
            try {
                // CCPA is tested first, so when both apply only the US privacy string is sent.
                if (OguryChoiceManager.ccpaApplies()) { //CCPA region
                    extrasBundle.putString(
                        "IABUSPrivacy_String",
                        OguryChoiceManager.CcpafV1.getUspString()
                    )
                } else if (OguryChoiceManager.gdprApplies()) { //GDPR region
                    // "npa" is "0" only when TcfV2.isAccepted(3) is true; any other answer
                    // requests non-personalised ads.
                    extrasBundle.putString(
                        "npa",
                        if (OguryChoiceManager.TcfV2.isAccepted(3)) "0" else "1"
                    )
                }
            } catch (error: IllegalStateException) {
                error.toString()
                LogHelper.logInfo()
            }
        }

        return AdRequest.Builder().addNetworkExtrasBundle(
            AdMobAdapter::class.java,
            extrasBundle
        ).build()
    }

    private fun getAdUnitId(): String {
        // STAGE always gets the test unit; otherwise US and CA share one resource and every other
        // country uses the _row one.
        if (myApplication.appComponents.storage.getEnvironment() == UrlHelper.Environments.STAGE) {
            return DEBUG_AD_UNIT_ID
        }

        val isUsOrCa: Boolean = myApplication.appComponents.userService.user.isCountry(
            listOf(
                "us",
                "ca"
            )
        )
        return if (isUsOrCa) {
            myApplication.getString(R.string.admob_app_open_ad_unit_id_us_ca)
        } else {
            myApplication.getString(R.string.admob_app_open_ad_unit_id_row)
        }
    }

    private fun getShouldSkipAppOpenProcess(): Boolean {
        // Skip unless every condition holds; then skip only for accounts created within the configured hours.
        return !(myApplication.appComponents.remoteConfig.isAppOpenAdsEnabled()
                && !myApplication.appComponents.remoteConfig.areAdsDisabled()
                && cmpInitialized
                && myApplication.appComponents.userService.isLoggedIn()
                && !h2_2.e(myApplication.appComponents.userService.user)
                && !h2_2.f(myApplication.appComponents.userService.user)
                && myApplication.billingClient.getPurchaseCount() <= 0)
                || myApplication.appComponents.userService.user.createdDate >
                // Worked number: with 48 configured hours, accounts created less than 172,800,000
                // ms before now are skipped.
                Date(
            System.currentTimeMillis() -
                    TimeUnit.HOURS.toMillis(
                        myApplication.appComponents.remoteConfig.getAppOpenAdNewUserHours().toLong()
                    )
        ).time
    }

    /** Check if ad exists and can be shown. */
    private fun isAdAvailable(): Boolean {
        return appOpenAd != null && wasLoadTimeLessThanNHoursAgo(4)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {

    }

    override fun onActivityStarted(activity: Activity) {
        currentActivity = activity
    }

    override fun onActivityResumed(activity: Activity) {
        currentActivity = activity
    }

    override fun onActivityPaused(activity: Activity) {

    }

    override fun onActivityStopped(activity: Activity) {

    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {

    }

    override fun onActivityDestroyed(activity: Activity) {
        // Only the tracked activity clears the reference when destroyed, so showAdIfAvailable
        // then waits for the next start or resume.
        if (currentActivity === activity) {
            currentActivity = null
        }
    }

    fun setCmpInitialized(result : Boolean){
        this.cmpInitialized = result
    }

    fun getCmpInitialized(): Boolean {
        return this.cmpInitialized
    }

    companion object {
        // Unit id for tests.
        private const val DEBUG_AD_UNIT_ID = "ca-app-pub-3940256099942544/3419835294"
        private const val LOG_TAG = "AppOpenManager"
    }
}
