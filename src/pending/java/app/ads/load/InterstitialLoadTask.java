/*
 * Runnable that starts loading an interstitial ad. When onAdLoaded fires, it puts the ad into the
 * owning loader's loadedAds, keyed by the request's placement id.
 */
package app.ads.load;

import app.ads.request.AdLoadListener;
import app.ads.request.AdRequest;
import app.ads.scar.ScarInterstitialAd;

public final class InterstitialLoadTask implements Runnable {
    public final ScarInterstitialAd ad;
    public final AdRequest request;
    public final ScarAdLoader loader;

    public InterstitialLoadTask(ScarAdLoader loader, ScarInterstitialAd ad, AdRequest request) {
        this.loader = loader;
        this.ad = ad;
        this.request = request;
    }

    @Override
    public final void run() {
        ad.loadAd(new AdLoadListener() {
            @Override
            public final void onAdLoaded() {
                loader.loadedAds.put(request.placementId, ad);
            }
        });
    }
}
