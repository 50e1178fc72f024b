/*
 * Declares the ad and earning operations the app calls. These cover loading, checking and cleaning
 * up interstitials, loading typed inline ads keyed by the AD_TYPE_ codes, and per-ad show
 * decisions. It also registers listeners for ad and earning events, forwards activity lifecycle
 * hooks, and exposes an observable for SDK initialization. Context, activity, ad unit and ad
 * results are passed as Object, so callers cast them to the platform types themselves.
 */
package com.gartabex.ads;

import com.gartabex.npi.Destroyable;

import io.reactivex.Observable;

public interface AdsService extends Destroyable {
    /**
     * Ad type codes from 1 to 8, each distinct, passed as adType to loadAd and
     * isAdLoadingInProgress.
     */
    int AD_TYPE_INTERSTITIAL_AD = 1;
    int AD_TYPE_INLINE_SMART_BANNER_AD = 2;
    int AD_TYPE_SMART_BANNER_AD = 3;
    int AD_TYPE_BANNER_AD_WITH_SIZE = 4;
    int AD_TYPE_FIRST_INLINE_SMART_BANNER_AD = 5;
    int AD_TYPE_CALLLOG = 6;
    int AD_TYPE_QUICKREPLY = 7;
    int AD_TYPE_MVNO_BANNER_AD = 8;

    void loadInterstitial(Object adUnit);

    boolean cleanUpInterstitialAd();

    /**
     * Determine if an Interstitial Ad is available
     * @return If an Interstitial Ad is available
     */
    boolean isInterstitialAvailable();

    Object getInterstitialCookie();

    Object getInterstitialNativeAd();

    void increaseConversationViewed();

    boolean shouldShowAd(int adNumber);

    void adWasWatched(int adNumber);

    /**
     * One overload takes a context; the other takes an ad unit plus left and right padding in dp.
     * Both return an untyped ad object.
     */
    Object loadAd(int adType, Object context);

    Object loadAd(int adType, Object adUnit, int paddingLeftDp, int paddingRightDp);

    boolean isAdLoadingInProgress(int adType, Object adUnit);

    void addListener(AdsServiceListener adsServiceListener);

    void removeListener(AdsServiceListener adsServiceListener);

    void initEarning(EarningCookie earningCookie, boolean shouldShowRealAds);

    void showVideos(EarningCookie earningCookie, String actionTrigger);

    void showOfferWall(EarningCookie earningCookie, String actionTrigger);

    void showGameDemo(EarningCookie earningCookie, String actionTrigger);

    void addEarningListener(EarningServiceListener earningServiceListener);

    void removeEarningListener(EarningServiceListener earningServiceListener);

    EarningServiceListener getEarningListeners();

    /**
     * The lifecycle hooks receive the activity as Object, so the interface carries no Android
     * types.
     */
    void onStart(Object activity);

    void onResume(Object activity);

    void onPause(Object activity);

    void onStop(Object activity);

    void onDestroy(Object activity);

    Observable<Boolean> getMopubSdkInitializedObservable();


}
