/*
 * Reacts to the Google Mobile Ads initialization callback by putting fresh adapters into the
 * earning service, enabling and fetching app-open ads, optionally preloading ads, and handing a
 * logged-in user to the consent flow. A second part runs only while configStore is not yet ready
 * and then marks it ready. That part records the ad unit choice, emits readiness on loadedRelay,
 * sets AppLovin keywords, adds CCPA or GDPR extras when consent is required, and loads a cookie
 * queued before initialization.
 */
package app.ads4

import android.app.Activity
import app.ads.RewardedInterstitialManager
import app.ads.TapjoyOfferWall
import app.adtargeting.KeywordBuilder
import app.services.AppServices
import com.applovin.sdk.AppLovinSdk
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener
import com.gartabex.android.GartaBexApplication
import rewards.earning.EarningServiceImpl
import com.gartabex.util.LogHelper
import com.ogury.cm.OguryChoiceManager

class AdInitListener(
    val helper: ConsentFlow,
    val gartaBexHost: AppServices,
    val activity: Activity,
    val shouldPreload: Boolean
) : OnInitializationCompleteListener {

    /**
     * Each call installs new adapter instances, and the casts throw ClassCastException if
     * earningService or the application is of another type.
     */
    override fun onInitializationComplete(status: InitializationStatus) {
        (gartaBexHost.earningService as EarningServiceImpl).rewardedAdapter = RewardedInterstitialManager()
        (gartaBexHost.earningService as EarningServiceImpl).interstitialAdapter = TapjoyOfferWall()
        (activity.application as GartaBexApplication).appOpenAdsManager.setCmpInitialized(true)
        (activity.application as GartaBexApplication).appOpenAdsManager.fetchAd()
        if (shouldPreload) {
            helper.preloadAds(activity)
        }
        if (gartaBexHost.userService.isLoggedIn()) {
            gartaBexHost.userService.user?.let { user -> helper.onUserLoaded(gartaBexHost, activity, user) }
        }

        val alr = (activity.application as GartaBexApplication).configStore
        if (!alr.ready) {
            // Setting ready first makes later callbacks skip this whole block.
            alr.ready = true
            LogHelper.logDebug()

            val application = activity.applicationContext as GartaBexApplication
            alr.useAdMob = application.appStateTracker.useAdMobUnit

            // Readiness is emitted only after useAdMob is set, so receivers see the chosen value.
            alr.loadedRelay.accept(true)

            /* Set AppLovin targeting keywords */
            val targetingData = AppLovinSdk.getInstance(activity).targetingData
            targetingData.setKeywords(
                KeywordBuilder.build(
                    application.appComponents,
                    activity
                )
            )

            // Pass CCPA or GDPR consent signals to ad requests
            if (application.appComponents.remoteConfig.isConsentRequired()) {
                try {
                    // CCPA takes precedence, and GDPR is checked only when CCPA does not apply.
                    if (OguryChoiceManager.ccpaApplies()) {
                        alr.extras.putString(
                            "IABUSPrivacy_String",
                            OguryChoiceManager.CcpafV1.getUspString()
                        )
                    } else {
                        if (OguryChoiceManager.gdprApplies()) {
                            // npa is "0" only when isAccepted(3) is true, otherwise "1".
                            alr.extras.putString(
                                "npa",
                                if (OguryChoiceManager.TcfV2.isAccepted(3)) {
                                    "0"
                                } else {
                                    "1"
                                }
                            )
                        }
                    }
                } catch (e: IllegalStateException) {
                    // Extras already put before the exception stay in place.
                    e.toString()
                    LogHelper.logInfo()
                }
            }

            /* Deliver a value that arrived before initialization */
            val pendingValue = alr.pendingCookie
            if (pendingValue != null) {
                pendingValue.toString()
                LogHelper.logDebug()
                alr.loadInterstitial(pendingValue)
                // Clearing after loading means the queued cookie is delivered at most once.
                alr.pendingCookie = null
            }
        }
    }
}
