package app.ads4

import android.app.Activity
import app.adsetup.AdAdapterRegistry
import app.ads.RewardedInterstitialManager
import app.ads.TapjoyOfferWall
import app.adtargeting.KeywordBuilder
import app.services.AppServices
import app.util.NullableValue
import com.applovin.sdk.AppLovinSdk
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener
import com.gartabex.android.GartaBexApplication
import com.gartabex.util.LogHelper
import com.ogury.cm.OguryChoiceManager

/**
 * Runs when the Google Mobile Ads SDK reports initialization complete; adapters, app-open fetch
 * and preload repeat on every completion.
 */
class AdInitListener(
    val helper: ConsentFlow,
    val gartaBexHost: AppServices,
    val activity: Activity,
    val shouldPreload: Boolean
) : OnInitializationCompleteListener {

    override fun onInitializationComplete(status: InitializationStatus) {
        (gartaBexHost.buildVersion as AdAdapterRegistry).rewardedAdapter = RewardedInterstitialManager()
        (gartaBexHost.buildVersion as AdAdapterRegistry).interstitialAdapter = TapjoyOfferWall()
        (activity.application as GartaBexApplication).appOpenAdsManager.setCmpInitialized(true)
        (activity.application as GartaBexApplication).appOpenAdsManager.fetchAd()
        if (shouldPreload) {
            helper.preloadAds(activity)
        }
        // onUserLoaded runs only when a user is logged in.
        NullableValue.of(gartaBexHost.userService().loggedInUser()).consume { user ->
            helper.onUserLoaded(gartaBexHost, activity, user)
        }

        val alr = (activity.application as GartaBexApplication).adsListenerRegistry
        // One-time setup: the flag is set first, so later completions skip this block.
        if (!alr.initialized) {
            alr.initialized = true
            LogHelper.logDebug()

            val application = activity.applicationContext as GartaBexApplication
            alr.stateSource = application.appStateTracker.source

            alr.statusRelay.accept(true)

            /* Deliver a value that arrived before initialization */
            val pendingValue = alr.pendingDeliveryValue
            // A value held before initialization is delivered once, then cleared so it is never
            // delivered again.
            if (pendingValue != null) {
                pendingValue.toString()
                LogHelper.logDebug()
                alr.deliverToCallbacks(pendingValue)
                alr.pendingDeliveryValue = null
            }

            /* Set AppLovin targeting keywords */
            val targetingData = AppLovinSdk.getInstance(activity).targetingData
            targetingData.setKeywords(
                KeywordBuilder.build(
                    application.appComponents,
                    activity
                )
            )

            // Pass CCPA or GDPR consent signals to ad requests
            val rc = application.appComponents.remoteConfig
            if (rc.isPrivacySignalsEnabled()) {
                try {
                    // CCPA takes precedence; npa is set only when CCPA does not apply and GDPR
                    // does, "0" only if TCF purpose 3 is accepted.
                    if (OguryChoiceManager.ccpaApplies()) {
                        alr.extras.putString(
                            "IABUSPrivacy_String",
                            OguryChoiceManager.CcpafV1.getUspString()
                        )
                    } else {
                        if (OguryChoiceManager.gdprApplies()) {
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
                    // A consent-state failure is only logged, and privacy extras are not retried
                    // because the flag is already set.
                    e.toString()
                    LogHelper.logInfo()
                }
            }
        }
    }
}
