/*
 * Adapts the AerServ SDK to the app's EarningsWrapper interface for rewarded video. init stores
 * the user id, country and earning listener, gets analytics, storage and Appboy helpers from the
 * application, and starts the SDK once per instance. requestVideo picks a placement from SKU,
 * environment and country, then shows a new interstitial whose SDK events reach the shared
 * listener field, which forwards them to EarningServiceListener and converts currency amounts to
 * hundredths. init must succeed with an EarningCallbackListener cookie before requestVideo, and
 * destroy clears the user id so later requests report FAILED until init runs again.
 */
package com.gartabex.android.earning;

import android.content.Context;
import android.text.TextUtils;

import com.aerserv.sdk.AerServConfig;
import com.aerserv.sdk.AerServEvent;
import com.aerserv.sdk.AerServEventListener;
import com.aerserv.sdk.AerServInterstitial;
import com.aerserv.sdk.AerServSdk;
import com.aerserv.sdk.AerServVirtualCurrency;
import app.ads.EarningCallbackListener;
import com.gartabex.ads.EarningCookie;
import com.gartabex.ads.EarningServiceListener;
import com.gartabex.ads.EarningsWrapper;
import com.gartabex.analytics.AppboyAttributeSenderWrapper;
import com.gartabex.analytics.NPAnalyticsWrapper;
import com.gartabex.android.GartaBexApplication;
import com.gartabex.android.util.SkuReplacementUtil;
import com.gartabex.configuration.FirebaseConfigService;
import com.gartabex.network.UrlHelper;
import com.gartabex.storage.StorageWrapper;
import com.gartabex.util.Logger;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class AerServEarning implements EarningsWrapper {

    private static final String TAG = AerServEarning.class.getSimpleName();

    private static final String GARTABEX_APP_ID = "YOUR_GARTABEX_AERSERV_APP_ID";
    private static final String TEXTPLUS_APP_ID = "YOUR_TEXTPLUS_AERSERV_APP_ID";

    private static final String TEXTPLUS_CAD_USER_PLC = "YOUR_TEXTPLUS_CAD_USER_PLC";
    private static final String TEXTPLUS_US_USER_PLC = "YOUR_TEXTPLUS_US_USER_PLC";
    private static final String TEXTPLUS_DEBUG_PLC = "YOUR_TEXTPLUS_DEBUG_PLC";

    private static final String GARTABEX_CAD_USER_PLC = "YOUR_GARTABEX_CAD_USER_PLC";
    private static final String GARTABEX_US_USER_PLC = "YOUR_GARTABEX_US_USER_PLC";
    private static final String GARTABEX_DEBUG_PLC = "YOUR_GARTABEX_DEBUG_PLC";

    /**
     * Remote-config key read by loadVideoAdPriorityFromConfig.
     */
    private static final String CONFIG_PRIORITY_TAG = "vid_priority_aeserv";

    private EarningServiceListener earningServiceListener;

    /**
     * An empty userId makes requestVideo report FAILED; init sets it and destroy clears it.
     */
    private String userId = "";
    private String country = "";

    private AppboyAttributeSenderWrapper appBoyAttributeSender;
    /**
     * Holds 2 until loadVideoAdPriorityFromConfig replaces it.
     */
    private int videoAdPriority = 2;
    /**
     * getAndSet returns false only on the first init of this instance, so the SDK is initialized
     * once and the flag is never reset.
     */
    private AtomicBoolean isSdkInitialized = new AtomicBoolean(false);

    private StorageWrapper storage;

    /**
     * Shared by every interstitial made in requestVideo; it calls earningServiceListener, so init
     * must have stored a listener before any ad plays.
     */
    private AerServEventListener listener = new AerServEventListener() {

        @Override public void onAerServEvent(AerServEvent event, List objects) {
            Logger.debug(TAG, "event " + event + " params " + objects);

            switch (event) {
                case VIDEO_START:

                    // Video PLC has started playing.
                    earningServiceListener.onRewardedVideoShown();
                    break;
                case AD_DISMISSED:

                    // Ad was dismissed.
                    earningServiceListener.onRewardedVideoDismissed();
                    break;
                case AD_FAILED:

                    // Initial start failed or playing video PLC failed.
                    earningServiceListener.onRewardedVideoShowFailed(EarningServiceListener.EarningErrorCode.NO_VIDEO);
                    break;
                case VC_REWARDED: {
                    // Amount of virtual currency earned is stored in the first index of the arg list.
                    AerServVirtualCurrency vc = (AerServVirtualCurrency) objects.get(0);
                    BigDecimal amount = vc.getAmount();

                    int value = 0;
                    try {
                        // Scales the amount by 100 and truncates, so 1.239 becomes 123.9 and then
                        // 123. An amount too large for an int makes intValueExact throw; the catch
                        // logs it and value stays 0.
                        value = amount.multiply(BigDecimal.TEN).multiply(BigDecimal.TEN)
                                .setScale(0, BigDecimal.ROUND_DOWN).intValueExact();
                    } catch (Exception e) {
                        Logger.error(TAG, e);
                    }

                    Logger.debug(TAG, "amount earned " + String.valueOf(value));
                    // Reported even when conversion failed, in which case the reward passed is 0.
                    earningServiceListener.onRewardEarned(value);

                    // Only set during the first SDK init, so it can be null here.
                    if (appBoyAttributeSender != null) {
                        appBoyAttributeSender.sendCustomAppboyEvent("rewardedVideoCompleted", null);
                    }
                    break;
                }
                case VC_READY: {
                    // Virtual currency PLC has loaded; its details are in the first index of the arg list.
                    AerServVirtualCurrency vc = (AerServVirtualCurrency) objects.get(0);

                    Logger.debug(TAG, "Virtual Currency PLC has loaded: "
                            + "name=" + vc.getName() + ", "
                            + "amount=" + vc.getAmount().toString() + ", "
                            + "buyerName=" + vc.getBuyerName() + ", "
                            + "buyerPrice=" + vc.getBuyerPrice());
                    break;
                }
                default:
                    break;
            }
        }
    };

    private NPAnalyticsWrapper npAnalyticsWrapper;

    @Override
    public void loadVideoAdPriorityFromConfig(FirebaseConfigService firebaseConfigurationService) {
        videoAdPriority = firebaseConfigurationService.getIntegerValue(CONFIG_PRIORITY_TAG);
        Logger.debug(TAG, "setVideoAdPriority videoAdPriority: " + videoAdPriority);
    }

    @Override
    public int getVideoAdPriority() {
        return videoAdPriority;
    }

    @Override
    public void init(EarningCookie earningCookie, EarningServiceListener earningServiceListener, String sex, String userId, String currency, String country, String language, Date dob) {
        this.earningServiceListener = earningServiceListener;

        this.userId = userId;
        this.country = country;


        // The cookie must be an EarningCallbackListener; it supplies both the Context for app-wide
        // services and the Activity the SDK needs.
        if (earningCookie instanceof EarningCallbackListener) {
            EarningCallbackListener earningCookieAerServ = (EarningCallbackListener)earningCookie;
            npAnalyticsWrapper = ((GartaBexApplication)earningCookieAerServ.getContext().getApplicationContext())
                    .getGartaBexAPI().getNpAnalyticsManager().getNpAnalyticsWrapper();
            storage = ((GartaBexApplication) earningCookieAerServ.getActivity().getApplication())
                    .getGartaBexAPI().storageWrapper;

            // Only the first call initializes the SDK and fetches the Appboy sender; later calls
            // still refresh the listener, user, country, analytics and storage.
            if (!isSdkInitialized.getAndSet(true)) {
                Logger.debug(TAG, "Initializing Aerserv SDK.");
                // getAppId returns null for any SKU other than GARTABEX or TEXTPLUS, and that
                // value is passed to the SDK unchanged.
                AerServSdk.init(earningCookieAerServ.getActivity(), getAppId(earningCookieAerServ.getContext()));

                appBoyAttributeSender = ((GartaBexApplication)
                        earningCookieAerServ.getContext().getApplicationContext())
                        .getGartaBexAPI().getAppBoyAttributeSender();
            } else {
                Logger.debug(TAG, "Aerserv SDK already initialized");
            }
        } else {
            // The listener is told about the failure before the exception is thrown, so the
            // waiting caller sees FAILED as well as the exception.
            earningServiceListener.onRewardedVideoShowFailed(EarningServiceListener.EarningErrorCode.FAILED);
            throw new IllegalArgumentException("The first parameters has to be an EarningCookie");
        }

    }

    @Override
    public void showOfferWall(EarningCookie earningCookie, String placement) {

    }

    @Override
    public void requestVideo(EarningCookie earningCookie, String placement) {
        Logger.debug(TAG, "requestVideo – start");
        // Logged on every request, including ones that fail below; npAnalyticsWrapper is assigned
        // in init, so init must run first.
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("note", TAG);
        npAnalyticsWrapper.buildLogEvent("requestVideo", parameters);

        // Each failed check (SDK not started, empty user id, wrong cookie type, no placement)
        // reports FAILED to the listener, and no ad is shown.
        if (isSdkInitialized.get() && !TextUtils.isEmpty(userId)) {

            if (earningCookie instanceof EarningCallbackListener) {
                EarningCallbackListener earningCookieImpl = (EarningCallbackListener) earningCookie;
                // Null for an unsupported SKU, which leads to the FAILED branch below.
                String placementId = getPlacementId(earningCookieImpl.getContext());

                if (!TextUtils.isEmpty(placementId)) {
                    Logger.debug(TAG, "paclement id " + placementId);
                    AerServConfig config = new AerServConfig(earningCookieImpl.getActivity(), placementId)
                            .setEventListener(listener);
                    config.setUserId(userId);
                    // The setters return the config, so the chained result is assigned back.
                    config = config.setDebug(false)
                            .setVerbose(false)
                            .enableBackButton(true);

                    // A new interstitial is built for every request; its progress comes back only
                    // through the listener field.
                    AerServInterstitial interstitial = new AerServInterstitial(config);
                    interstitial.show();

                } else {
                    earningServiceListener.onRewardedVideoShowFailed(EarningServiceListener.EarningErrorCode.FAILED);
                }
            } else {
                earningServiceListener.onRewardedVideoShowFailed(EarningServiceListener.EarningErrorCode.FAILED);
            }
        } else {
            earningServiceListener.onRewardedVideoShowFailed(EarningServiceListener.EarningErrorCode.FAILED);

        }
    }

    @Override
    public void onResume(Object activity) {

    }

    @Override
    public void onPause(Object activity) {

    }

    @Override
    public void onDestroy(Object activity) {
    }

    @Override
    public void onStart(Object activity) {

    }

    @Override
    public void onStop(Object activity) {

    }

    @Override
    public void destroy() {
        // Only user data is cleared; isSdkInitialized stays true, so a later init skips SDK setup
        // and keeps the old Appboy sender.
        userId = "";
        country = "";
    }

    /**
     * Returns null for any SKU other than GARTABEX or TEXTPLUS.
     */
    private String getAppId(Context context) {
        String appId = null;

        SkuReplacementUtil.SkuType sku = SkuReplacementUtil.getSkuType(context);

        switch (sku) {
            case GARTABEX:
                appId = GARTABEX_APP_ID;
                break;
            case TEXTPLUS:
                appId = TEXTPLUS_APP_ID;
                break;
        }

        return appId;
    }

    /**
     * Relies on storage and country set by init. For example, a TEXTPLUS build outside QA and
     * STAGE with country "CA" gets TEXTPLUS_CAD_USER_PLC, while any other country, including an
     * empty one, gets the US placement.
     */
    private String getPlacementId(Context context) {
        String placementId = null;

        SkuReplacementUtil.SkuType sku = SkuReplacementUtil.getSkuType(context);

        UrlHelper.Environments appEnvironment = storage.getEnvironment();
        // Calling equals on the constants means a null environment falls through to the production
        // branch.
        if (UrlHelper.Environments.QA.equals(appEnvironment) || UrlHelper.Environments.STAGE.equals(appEnvironment)) {
            switch (sku) {
                case GARTABEX:
                    placementId = GARTABEX_DEBUG_PLC;
                    break;
                case TEXTPLUS:
                    placementId = TEXTPLUS_DEBUG_PLC;
                    break;
            }
        } else {
            switch (sku) {
                case GARTABEX:
                    placementId = country.equals("CA") ?
                            GARTABEX_CAD_USER_PLC : GARTABEX_US_USER_PLC;
                    break;
                case TEXTPLUS:
                    placementId = country.equals("CA") ?
                            TEXTPLUS_CAD_USER_PLC : TEXTPLUS_US_USER_PLC;
                    break;
            }
        }

        return placementId;
    }
}
