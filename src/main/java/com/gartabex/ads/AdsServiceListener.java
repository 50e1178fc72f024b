package com.gartabex.ads;

/**
 * Interface for the AdsService listener.
 */
public interface AdsServiceListener {
    /**
     * Called when ad is being loaded and shown.
     * @param adHolder Object which is holding native ad view.
     */
    void onNativeAdLoaded(Object adHolder, Object nativeAd);

    /**
     * Called when ad could not be loaded or shown.
     * @param adHolder Object which is holding native ad view.
     */
    void onNativeAdFailedToLoad(Object adHolder, int adType, Object error);

    /**
     * Receives the show-or-hide decision as a single flag.
     */
    void onShouldShowAd(boolean shouldShow);
}
