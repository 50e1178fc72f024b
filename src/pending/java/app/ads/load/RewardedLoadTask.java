/*
 * Runnable that calls loadAd on a rewarded ad. Once onAdLoaded fires, it stores that ad in the
 * ScarAdLoader's loadedAds under the placement id of the request.
 */
package app.ads.load;

import app.ads.request.AdLoadListener;
import app.ads.request.AdRequest;
import app.ads.scar.ScarRewardedAd;

public final class RewardedLoadTask implements Runnable {
    public final AdRequest request;
    public final ScarRewardedAd ad;
    public final ScarAdLoader scarAdLoader;

    public RewardedLoadTask(ScarAdLoader scarAdLoader, ScarRewardedAd ad, AdRequest request) {
        this.scarAdLoader = scarAdLoader;
        this.ad = ad;
        this.request = request;
    }

    @Override
    public final void run() {
        this.ad.loadAd(new AdLoadListener() {
            @Override
            public final void onAdLoaded() {
                RewardedLoadTask.this.scarAdLoader.loadedAds.put(RewardedLoadTask.this.request.placementId, RewardedLoadTask.this.ad);
            }
        });
    }
}
