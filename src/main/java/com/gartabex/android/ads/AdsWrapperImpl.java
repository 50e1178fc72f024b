/*
 * Wraps the MoPub SDK to request native ads under an ad unit id chosen by ad type, and keeps one
 * native ad cached for use as an interstitial. initAdsWrapper starts the SDK and publishes its
 * initialized flag through a BehaviorRelay, both at once and again after initialization finishes,
 * when it may also load and show the GDPR consent dialog. loadAd records a LoadingAd in
 * loadingAds, builds a MoPubNative with all renderers registered and sends the request. A
 * per-request MoPubNativeAdListener then removes that entry and reports the result to the caller's
 * AdsServiceListener. isAdLoadingInProgress scans loadingAds by type and cookie id so callers can
 * avoid duplicate requests, while loadInterstitial feeds one shared MoPubInterstitialAdListener
 * that holds the last loaded ad until it is cleared.
 */
package com.gartabex.android.ads;

import android.content.Context;
import android.location.Location;
import androidx.annotation.NonNull;

import com.jakewharton.rxrelay2.BehaviorRelay;
import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.common.privacy.ConsentDialogListener;
import com.mopub.common.privacy.PersonalInfoManager;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;
import com.mopub.nativeads.FacebookAdRenderer;
import com.mopub.nativeads.FlurryNativeAdRenderer;
import com.mopub.nativeads.FlurryViewBinder;
import com.mopub.nativeads.GooglePlayServicesAdRenderer;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.MoPubVideoNativeAdRenderer;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.NativeErrorCode;
import com.mopub.nativeads.RequestParameters;
import com.mopub.network.Networking;
import com.gartabex.ads.AdsServiceListener;
import com.gartabex.ads.AdsWrapper;
import com.lorlavel.textplus.R;
import com.gartabex.npi.GartaBexAPI;
import com.gartabex.util.Logger;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;

/**
 * Implement the creation and manipulation of MoPub native ads.
 *
 */
public class AdsWrapperImpl implements AdsWrapper, GartaBexAPI.StateChangeListener {

    private static final String TAG = "AdsWrapperImpl";
    /**
     * Entries are added by loadAd and removed when their ad loads or fails, or the cookie is rejected.
     * Iteration must hold the list's lock, as isAdLoadingInProgress does.
     */
    private final List<LoadingAd> loadingAds = Collections.synchronizedList(new ArrayList<LoadingAd>());
    /**
     * Single listener shared by every loadInterstitial call, so it holds at most one loaded
     * interstitial plus the cookie of the latest request, and the wrapper reads availability, the
     * ad and the cookie through it.
     */
    private MoPubInterstitialAdListener moPubInterstitialAdListener =
            new MoPubInterstitialAdListener();
    public static final String SPONSORED_TEXT_KEY = "sponsoredtext";
    /**
     * The loaded medium rectangle ad view, shown full screen by MediumRectangleAdActivity; null
     * until one has loaded.
     */
    public MoPubView mediumRectangleView;

    /**
     * Record of one outstanding native request; it does not override equals, so loadingAds.remove
     * in the listener removes exactly the instance loadAd added, even when another entry has the
     * same type and cookie.
     */
    private class LoadingAd {
        private final AdCookie adCookie;
        private final int adType;
        /**
         * Ad unit id handed to MoPubNative, read from string resources by loadAd according to
         * adType.
         */
        private final String siteId;


        public LoadingAd(AdCookie cookie, int adType, String siteId) {
            adCookie = cookie;
            this.adType = adType;
            this.siteId = siteId;
        }
    }

    /**
     * One instance per native request, tying the SDK callbacks to the caller's listener, the
     * cookie and the LoadingAd entry that must leave loadingAds once the request ends.
     */
    private class MoPubNativeAdListener implements MoPubNative.MoPubNativeNetworkListener {
        private final AdsServiceListener adsServiceListener;
        private final AdCookie adCookie;
        private final LoadingAd loadingAd;
        /**
         * The MoPubNative making this request, set by setNativeAd right after construction and
         * passed back to the caller on failure.
         */
        private MoPubNative nativeAd;

        public MoPubNativeAdListener(AdsServiceListener adsServiceListener, AdCookie adCookie, LoadingAd loadingAd) {
            this.adsServiceListener = adsServiceListener;
            this.adCookie = adCookie;
            this.loadingAd = loadingAd;
        }

        public void setNativeAd(MoPubNative nativeAd) {
            this.nativeAd = nativeAd;
        }

        /**
         * Reports the ad and drops the pending entry only once setNativeAd has run; while
         * this.nativeAd is null the entry stays in loadingAds and isAdLoadingInProgress keeps
         * returning true for that type and cookie.
         */
        @Override
        public void onNativeLoad(NativeAd nativeAd) {
            Logger.debug(TAG, " onNativeLoad() " + (this.nativeAd == null));
            if (this.nativeAd != null) {
                // The caller is notified before the entry is removed, so inside onNativeAdLoaded
                // isAdLoadingInProgress still returns true for this type and cookie.
                adsServiceListener.onNativeAdLoaded(nativeAd, adCookie);
                loadingAds.remove(loadingAd);
            }
        }

        /**
         * Removal comes first here, so a retry started from onNativeAdFailedToLoad is not seen as
         * already in progress; the SDK's error code only reaches the debug log, and the caller
         * receives -1.
         */
        @Override
        public void onNativeFail(NativeErrorCode errorCode) {
            Logger.debug(TAG, " onNativeFail " + errorCode.toString());
            loadingAds.remove(loadingAd);
            adsServiceListener.onNativeAdFailedToLoad(nativeAd, -1, adCookie);
        }
    }

    /**
     * BehaviorRelay replays its latest value to each new subscriber, so late callers of
     * getSdkInitializedObservable see the current state without waiting for the next change.
     */
    private BehaviorRelay<Boolean> sdkInitializedObservable = BehaviorRelay.create();

    @Override
    public void initAdsWrapper(Object adsContext) {
        Logger.debug(TAG, "initAdsWrapper()");
        // adsContext must be an Android Context; any other type throws ClassCastException here.
        Context context = (Context) adsContext;

        // Publishes the state before initialization starts, so subscribers get a value at once:
        // false unless the SDK is already initialized.
        sdkInitializedObservable.accept(MoPub.isSdkInitialized());

        // Initialization runs asynchronously with the SDK configured from the
        // mopub_live_detail_native_ad_id resource, and initSdkListener's callback fires when it
        // finishes.
        MoPub.initializeSdk(context, new SdkConfiguration.Builder(context.getString(R.string.mopub_live_detail_native_ad_id)).build(), initSdkListener());
        Networking.useHttps(true);
    }

    /**
     * Builds the callback run when MoPub finishes initializing: it handles the GDPR consent dialog
     * if the SDK asks for one, then republishes the initialized flag.
     */
    private SdkInitializationListener initSdkListener() {
        return new SdkInitializationListener() {
            @Override
            public void onInitializationFinished() {
                PersonalInfoManager mPersonalInfoManager = MoPub.getPersonalInformationManager();
                // When the manager is null the consent step is skipped, but the flag below is
                // still published.
                if (mPersonalInfoManager != null) {
                    Logger.debug(TAG, "Does GDPR apply to me? " + mPersonalInfoManager.gdprApplies());

                    // The dialog loads asynchronously and is shown from onConsentDialogLoaded; a
                    // load failure is only logged and does not stop the flag from being published.
                    if (mPersonalInfoManager.shouldShowConsentDialog()) {
                        Logger.debug(TAG, "Should show consent dialog");
                        try {
                            mPersonalInfoManager.loadConsentDialog(new ConsentDialogListener() {
                                @Override
                                public void onConsentDialogLoaded() {
                                    Logger.debug(TAG, "onConsentDialogLoaded()");
                                    mPersonalInfoManager.showConsentDialog();
                                }

                                @Override
                                public void onConsentDialogLoadFailed(@NonNull MoPubErrorCode errorCode) {
                                    Logger.debug(
                                            TAG,
                                            "onConsentDialogLoadFailed() - Error = "
                                                    + errorCode.toString());
                                }
                            });
                        } catch (Exception exception) {
                            // Exceptions from starting the dialog load are logged and swallowed,
                            // so the initialized flag below is still published.
                            Logger.error(TAG, exception);
                        }
                    }
                    else {
                        Logger.debug(TAG, "Should not show consent dialog");
                    }
                }

                // Runs whatever the consent branch did, so subscribers may see this value while
                // the consent dialog is still loading or showing.
                sdkInitializedObservable.accept(MoPub.isSdkInitialized());
            }
        };
    }

    /**
     * Queues one native request and returns the MoPubNative making it. adCookie must be a non-null
     * AdCookie, since it is cast and read here to pick the ad unit id: type 3 uses the detail id
     * and every other type uses the list id.
     */
    @Override
    public Object loadAd(final int adType, Object adCookie, AdsServiceListener adsServiceListener,
            int width, int height, Date birthdate, String friendsType,
            Object location, String buildName, double monetarySpend, String currencyCode) {

        Logger.debug(TAG, "loadAd() - adType = " + adType);

        LoadingAd loadingAd;

        Logger.debug(TAG, "loadAd() - live build");

        if (adType == 3) {
            loadingAd = new LoadingAd((AdCookie)adCookie, adType, ((AdCookie)adCookie).getContext().getString(R.string.mopub_live_detail_native_ad_id));
        }
        else {
            loadingAd = new LoadingAd((AdCookie)adCookie, adType, ((AdCookie)adCookie).getContext().getString(R.string.mopub_live_list_native_ad_id));
        }

        // Added before the request is built, so isAdLoadingInProgress returns true from this
        // point, through construction and until a listener callback removes the entry.
        loadingAds.add(loadingAd);
        return createAdMarvelBannerAdViewAndLoadAd(
                loadingAd,
                adCookie,
                adsServiceListener,
                -1,
                -1,
                false,
                birthdate,
                friendsType,
                buildName,
                location,
                monetarySpend,
                currencyCode,
                false,
                false);
    }

    /**
     * Builds a MoPubNative for the entry's ad unit id, registers renderers and sends the request
     * with location and desired assets, then returns the MoPubNative; its listener later removes
     * the entry from loadingAds.
     */
    private Object createAdMarvelBannerAdViewAndLoadAd(final LoadingAd loadingAd, Object adCookie,
                                                       AdsServiceListener adsServiceListener,
                                                       int width, int height, boolean splitOption,
                                                       Date birthdate, String friendsType, String buildName,
                                                       Object location, double monetarySpend, String currencyCode,
                                                       boolean channelMode, boolean shouldTargetAds)
    {
        // For a cookie that is not an AdCookie, the entry loadAd just added is removed so it does
        // not count as in progress, and null is returned instead of a request.
        if (!(adCookie instanceof AdCookie)) {
            Logger.debug(TAG, "createAdMarvelBannerAdViewAndLoadAd() cookie is not and ad cookie");
            loadingAds.remove(loadingAd);
            return null;
        }

        AdCookie adCookieInternal = (AdCookie) adCookie;

        adCookieInternal.getActivity();
        Context adContext = adCookieInternal.getContext();

        StringBuilder pubSiteString = new StringBuilder();

        HashMap<String, Object> localExtras = new HashMap<>();

        // Always passed to the request: it keeps Location's default values unless a usable
        // location is given below.
        Location moPubLocation = new Location("moPubLocation");

        // instanceof is false for null, so only an android.location.Location is copied; any other
        // object is ignored and the request uses the default location.
        if ((location != null) && (location instanceof Location)) {
            Location locationInternal = (Location) location;

            moPubLocation.setLongitude(locationInternal.getLongitude());
            moPubLocation.setLatitude(locationInternal.getLatitude());
            moPubLocation.setAccuracy(locationInternal.getAccuracy());

            // The map is handed to the SDK through setLocalExtras below, so the original Location
            // travels with the request as well.
            localExtras.put("location", locationInternal);
        }

        MoPubNativeAdListener adListener = new MoPubNativeAdListener(adsServiceListener, adCookieInternal, loadingAd);

        MoPubNative moPubNative = new MoPubNative(adContext, loadingAd.siteId, adListener);

        // Must run before makeRequest, because onNativeLoad only forwards a result once the
        // listener holds this MoPubNative.
        adListener.setNativeAd(moPubNative);

        localExtras.put("ad_choices_placement", 1);

        // AdMob renderer
        moPubNative.registerAdRenderer(new GooglePlayServicesAdRenderer(adCookieInternal.getViewBinder()));
        // The SDK receives this map holding the ad_choices_placement entry and, when one was
        // given, the location entry.
        moPubNative.setLocalExtras(localExtras);

        // Facebook renderer
        moPubNative.registerAdRenderer(new FacebookAdRenderer(adCookieInternal.getViewBinder()));

        // Flurry Renderer
        FlurryViewBinder flurryViewBinder = new FlurryViewBinder.Builder(adCookieInternal.getViewBinder())
                .videoViewId(R.id.native_ad_image_container)
                .build();

        // The static and AdMob and Facebook renderers all use the cookie's plain view binder,
        // while Flurry wraps it with native_ad_image_container as its video view and the video
        // renderer uses the media view binder.
        MoPubStaticNativeAdRenderer moPubRenderer =
                new MoPubStaticNativeAdRenderer(adCookieInternal.getViewBinder());

        FlurryNativeAdRenderer flurryRenderer =
                new FlurryNativeAdRenderer(flurryViewBinder);

        MoPubVideoNativeAdRenderer videoRenderer =
                new MoPubVideoNativeAdRenderer(adCookieInternal.getMediaViewBinder());

        moPubNative.registerAdRenderer(flurryRenderer);
        moPubNative.registerAdRenderer(videoRenderer);
        moPubNative.registerAdRenderer(moPubRenderer);

        EnumSet<RequestParameters.NativeAdAsset> desiredAssets = EnumSet.of(RequestParameters.NativeAdAsset.TITLE,
                                                                            RequestParameters.NativeAdAsset.TEXT,
                                                                            RequestParameters.NativeAdAsset.CALL_TO_ACTION_TEXT,
                                                                            RequestParameters.NativeAdAsset.ICON_IMAGE,
                                                                            RequestParameters.NativeAdAsset.MAIN_IMAGE,
                                                                            RequestParameters.NativeAdAsset.STAR_RATING);

        RequestParameters requestParameters = new RequestParameters.Builder()
            .keywords(pubSiteString.toString())
            .location(moPubLocation)
            .desiredAssets(desiredAssets)
            .build();

        // The result arrives later through adListener; the returned MoPubNative gives the caller a
        // reference to the running request.
        moPubNative.makeRequest(requestParameters);

        return moPubNative;
    }

    /**
     * Returns false for any argument without inspecting it.
     */
    public static boolean isFirstRowAd(Object adViewObj) {
        return false;
    }

    /**
     * Has no body, so calling it changes neither the ad nor loadingAds.
     */
    public static void removeAd(Object adView) {
    }

    /**
     * Matches by ad type and cookie id rather than cookie identity, and two null ids count as
     * equal. Example: with loadAd(3, cookie with id "a") pending, a different cookie with id "a"
     * and type 3 gives true, type 1 gives false, and a non-AdCookie always gives false.
     */
    @Override
    public boolean isAdLoadingInProgress(int adType, Object adCookieObj) {
        if (!(adCookieObj instanceof AdCookie)) {
            return false;
        }

        AdCookie adCookie = (AdCookie) adCookieObj;

        // Iterating a synchronizedList requires holding its lock; listener callbacks remove
        // entries through the same list.
        synchronized (loadingAds) {
            for (LoadingAd loadingAd : loadingAds) {
                if (loadingAd.adType == adType && loadingAd.adCookie != null &&
                        ((adCookie.getId() == null && loadingAd.adCookie.getId() == null) ||
                                (adCookie.getId() != null && adCookie.getId().equals(loadingAd.adCookie.getId())))) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Requests a native ad for the interstitial ad unit unless one is already held. adCookieObject
     * is cast without a check, so it must be an AdCookie. Each call replaces the shared listener's
     * cookie, so getInterstitialCookie returns the cookie of the latest request, which need not be
     * the one whose ad is held.
     */
    @Override
    public void loadInterstitial(Object adCookieObject, Date birthdate, String gender,
                                 Object location, String buildName, double monetarySpend,
                                 String currencyCode) {
        // Only a held ad blocks a new request; a request still in flight does not, so two quick
        // calls send two requests and the later successful load overwrites the earlier ad in the
        // listener.
        if (!isInterstitialAvailable()) {
            Logger.debug(TAG, "loadInterstitial");

            AdCookie adCookie = (AdCookie)adCookieObject;

            adCookie.getActivity();
            Context adContext = adCookie.getContext();

            StringBuilder pubSiteString = new StringBuilder();

            HashMap<String, Object> localExtras = new HashMap<>();

            Location moPubLocation = new Location("moPubLocation");

            if ((location != null) && (location instanceof Location)) {
                Location locationInternal = (Location) location;

                moPubLocation.setLongitude(locationInternal.getLongitude());
                moPubLocation.setLatitude(locationInternal.getLatitude());
                moPubLocation.setAccuracy(locationInternal.getAccuracy());

                localExtras.put("location", locationInternal);
            }

            // Unlike loadAd, nothing is added to loadingAds and no callback reaches the caller, so
            // results are found only by polling isInterstitialAvailable.
            MoPubNative moPubNative = new MoPubNative(adContext, adContext.getString(R.string.mopub_interstitial_native_ad_id), moPubInterstitialAdListener);
            moPubInterstitialAdListener.setAdCookie(adCookie);

            localExtras.put("ad_choices_placement", 1);

            // AdMob renderer
            moPubNative.registerAdRenderer(new GooglePlayServicesAdRenderer(adCookie.getViewBinder()));
            moPubNative.setLocalExtras(localExtras);

            // Facebook renderer
            moPubNative.registerAdRenderer(new FacebookAdRenderer(adCookie.getViewBinder()));

            // Flurry Renderer
            FlurryViewBinder flurryViewBinder = new FlurryViewBinder.Builder(adCookie.getViewBinder())
                    .videoViewId(R.id.native_ad_image_container)
                    .build();

            MoPubStaticNativeAdRenderer moPubRenderer =
                    new MoPubStaticNativeAdRenderer(adCookie.getViewBinder());

            FlurryNativeAdRenderer flurryRenderer =
                    new FlurryNativeAdRenderer(flurryViewBinder);

            MoPubVideoNativeAdRenderer videoRenderer =
                    new MoPubVideoNativeAdRenderer(adCookie.getMediaViewBinder());

            moPubNative.registerAdRenderer(flurryRenderer);
            moPubNative.registerAdRenderer(videoRenderer);
            moPubNative.registerAdRenderer(moPubRenderer);

            EnumSet<RequestParameters.NativeAdAsset> desiredAssets = EnumSet.of(RequestParameters.NativeAdAsset.TITLE,
                    RequestParameters.NativeAdAsset.TEXT,
                    RequestParameters.NativeAdAsset.CALL_TO_ACTION_TEXT,
                    RequestParameters.NativeAdAsset.ICON_IMAGE,
                    RequestParameters.NativeAdAsset.MAIN_IMAGE,
                    RequestParameters.NativeAdAsset.STAR_RATING);

            RequestParameters requestParameters = new RequestParameters.Builder()
                    .keywords(pubSiteString.toString())
                    .location(moPubLocation)
                    .desiredAssets(desiredAssets)
                    .build();

            moPubNative.makeRequest(requestParameters);
        }
        else {
            Logger.debug(TAG, "not requesting interstitial since we already have one");
        }
    }

    /**
     * True once the shared listener holds a loaded ad, and false again after
     * cleanUpInterstitialAd, a failed load or changedToBackgroundWithDelay.
     */
    @Override
    public boolean isInterstitialAvailable() {
        return moPubInterstitialAdListener.isNativeAdAvailable();
    }

    @Override
    public Object getInterstitialNativeAd() {
        return moPubInterstitialAdListener.getNativeAd();
    }

    @Override
    public Object getInterstitialCookie() {
        return moPubInterstitialAdListener.getAdCookie();
    }

    /**
     * Returns true only when an ad was held, in which case it is destroyed and its cookie
     * forgotten; with no ad held the stored cookie is left as it is.
     */
    @Override
    public boolean cleanUpInterstitialAd() {
        if (moPubInterstitialAdListener.getNativeAd() != null) {
            moPubInterstitialAdListener.clearNativeAd();

            return true;
        }

        return false;

    }

    /**
     * The foreground changes and the immediate background change leave the held interstitial
     * alone; only changedToBackgroundWithDelay releases it.
     */
    @Override
    public void changedToForeground() {
    }

    @Override
    public void changedToForegroundFromDelayed() {
    }

    @Override
    public void changedToBackground() {
    }

    /**
     * Releases the held interstitial and its cookie, so the next loadInterstitial requests a fresh
     * ad.
     */
    @Override
    public void changedToBackgroundWithDelay() {
        if (moPubInterstitialAdListener != null) {
            moPubInterstitialAdListener.clearNativeAd();
        }
    }

    /**
     * Releases nothing: pending entries in loadingAds and the held interstitial stay as they are.
     */
    @Override
    public void destroy() {
    }

    /**
     * Returns the relay itself, so each subscriber receives the latest value at once and every
     * later one.
     */
    @Override
    public Observable<Boolean> getSdkInitializedObservable() {
        return sdkInitializedObservable;
    }

    /**
     * Holds at most one loaded NativeAd and the cookie of the latest interstitial request, and the
     * wrapper's interstitial methods read and clear this shared state.
     */
    private class MoPubInterstitialAdListener implements MoPubNative.MoPubNativeNetworkListener {

        private NativeAd nativeAd = null;
        private AdCookie adCookie = null;

        @Override
        public void onNativeLoad(NativeAd nativeAd) {
            Logger.debug(TAG, "MoPubInterstitialAdListener onNativeLoad");

            // A null result leaves any previously held ad in place.
            if (nativeAd != null) {
                this.nativeAd = nativeAd;
            }
        }

        @Override
        public void onNativeFail(NativeErrorCode nativeErrorCode) {
            Logger.debug(TAG, "MoPubInterstitialAdListener onNativeFail");

            // A failure clears the held ad reference but keeps the cookie, so
            // getInterstitialCookie still returns the latest request's cookie.
            nativeAd = null;
        }

        public void clearNativeAd() {
            // Destroys the ad only if it is not destroyed already, so a second call does not
            // destroy it twice, and then clears both references.
            if (nativeAd != null && !nativeAd.isDestroyed()) {
                nativeAd.destroy();
            }

            nativeAd = null;
            adCookie = null;
        }

        public boolean isNativeAdAvailable() {
            return nativeAd != null;
        }

        public NativeAd getNativeAd() {
            return nativeAd;
        }

        public AdCookie getAdCookie() {
            return adCookie;
        }

        public void setAdCookie(AdCookie adCookie) {
            this.adCookie = adCookie;
        }
    }
}
