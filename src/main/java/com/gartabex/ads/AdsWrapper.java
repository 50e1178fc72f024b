/*
 * Declares the ad layer that does the actual loading. It covers setup with a context, interstitial
 * and typed ad loading, and an observable for SDK initialization. Load calls also take targeting
 * inputs such as user creation date, country code, user id and a minimum period.
 */
package com.gartabex.ads;

import com.gartabex.npi.Destroyable;

import io.reactivex.Observable;

import java.util.Date;

/**
 * Interface for the ad wrapper.
 */
public interface AdsWrapper extends Destroyable {
    /**
     * Timeout value of 3000 made available to implementations; no method of this interface uses
     * it.
     */
    long TIME_OUT_MOPUB_PARTNERS = 3000;

    public void initAdsWrapper(Object context);

    public void loadInterstitial(
            Object context,
            Date userCreationDate,
            String countryCode,
            Object listener,
            String userId,
            double minPeriod,
            String adUnitId);

    public boolean cleanUpInterstitialAd();

    public boolean isInterstitialAvailable();

    public Object getInterstitialCookie();

    public Object getInterstitialNativeAd();

    public Object loadAd(int adWrapperType, Object listener, AdsServiceListener adsServiceListener,
                         int paddingLeftDp, int paddingRightDp, Date userCreationDate,
                         String countryCode, Object userId, String networkAdUnitId,
                         double minimumPeriod, String adUnitId);

    public boolean isAdLoadingInProgress(int adWrapperType, Object context);

    public Observable<Boolean> getSdkInitializedObservable();
}
