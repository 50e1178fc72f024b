/*
 * Builds interstitial and rewarded ad objects for a request and passes each to q2_2.e0, wrapped in
 * a load task that stores the ad in loadedAds once it has loaded. One queryInfoFactory instance is
 * shared with the QueryInfoReader made in the constructor. For each ad, the factory's
 * a(placementId) result is cast to QueryInfo and given to the ad.
 */
package app.ads.load;

import android.content.Context;

import com.google.android.gms.ads.query.QueryInfo;
import com.google.android.play.core.assetpacks.i0_2;
import com.google.android.play.core.assetpacks.q2_2;
import com.unity3d.services.ads.gmascar.handlers.ScarInterstitialAdHandler;
import com.unity3d.services.ads.gmascar.handlers.ScarRewardedAdHandler;

import app.ads.base.AdEvent;
import app.ads.base.AdEventHandler;
import app.ads.base.AdLoaderBase;
import app.ads.request.AdRequest;
import app.ads.scar.ScarInterstitialAd;
import app.ads.scar.ScarRewardedAd;
import app.ads.signals.QueryInfoReader;

public final class ScarAdLoader extends AdLoaderBase {
    public i0_2 queryInfoFactory;

    public ScarAdLoader(AdEventHandler<AdEvent> eventHandler) {
        super(eventHandler);
        // Created before queryReader so that the reader and both load methods use this same
        // instance.
        this.queryInfoFactory = new i0_2();
        this.queryReader = new QueryInfoReader(this.queryInfoFactory);
    }

    @Override
    public final void loadInterstitial(Context context, AdRequest request, ScarInterstitialAdHandler scarInterstitialAdHandler) {
        // The ad is built with the shared event handler before the task is made; the task itself
        // only calls loadAd.
        ScarInterstitialAd ad = new ScarInterstitialAd(context, (QueryInfo) queryInfoFactory.a(request.placementId), request, this.eventHandler, scarInterstitialAdHandler);
        q2_2.e0(new InterstitialLoadTask(this, ad, request));
    }

    @Override
    public final void loadRewarded(Context context, AdRequest request, ScarRewardedAdHandler scarRewardedAdHandler) {
        ScarRewardedAd ad = new ScarRewardedAd(context, (QueryInfo) this.queryInfoFactory.a(request.placementId), request, this.eventHandler, scarRewardedAdHandler);
        q2_2.e0(new RewardedLoadTask(this, ad, request));
    }
}
