/*
 * Types the interstitial ad component as a ConnectivityListener and nests the callback interface
 * that reports load, failure, show, dismissal and click, each by placement id.
 */
package app.ads3;

import app.services.ConnectivityListener;

public interface InterstitialAds extends ConnectivityListener {

    /**
     * Receives interstitial ad events.
     */
    interface InterstitialListener {

        void onInterstitialLoaded(String placementId);

        void onInterstitialFailed(String placementId);

        void onInterstitialShown(String placementId);

        void onInterstitialDismissed(String placementId);

        void onInterstitialClicked(String placementId);
    }

}
