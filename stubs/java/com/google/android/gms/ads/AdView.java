// Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads): only the members the app calls.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

/**
 * A banner. Serves no ad unless a test's own call set one (setServedForTesting): then loadAd reports
 * loaded on the main thread; otherwise it reports a failed load (no fill).
 */
public class AdView extends FrameLayout {
    private static volatile boolean served;

    /** Test-only: loads serve an ad (true) or nothing (false, as without this call). */
    public static void setServedForTesting(boolean serve) {
        served = serve;
    }

    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;
    private AdRequest lastRequest;

    public AdView(Context context) {
        super(context);
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public ResponseInfo getResponseInfo() {
        return lastRequest == null ? null : new ResponseInfo();
    }

    /** The request of the last loadAd call, or null. */
    public AdRequest getLastRequest() {
        return lastRequest;
    }

    public void loadAd(AdRequest request) {
        lastRequest = request;
        boolean serve = served;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adListener != null && serve) {
                adListener.onAdLoaded();
                adListener.onAdImpression();
            } else if (adListener != null) {
                adListener.onAdFailedToLoad(new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill.", "com.google.android.gms.ads"));
            }
        });
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        adListener = null;
    }
}
