// Stand-in for the AppLovin MAX SDK: only the members the app calls.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;

/**
 * Serves no ad unless a test's own call set one (setServedForTesting): then loadAd() loads (posted on
 * the main thread) and showAd() reports displayed, then hidden; otherwise the load fails with no fill.
 */
public class MaxInterstitialAd {
    private static volatile boolean served;

    /** Test-only: loads serve an ad (true) or nothing (false, as without this call). */
    public static void setServedForTesting(boolean serve) {
        served = serve;
    }

    private static final MaxError NO_FILL = new MaxError() {
        @Override
        public int getCode() {
            return 204;
        }

        @Override
        public String getMessage() {
            return "No fill";
        }
    };

    private final String adUnitId;
    private final MaxAd ad;
    private MaxAdListener listener;
    private boolean ready;

    public MaxInterstitialAd(String adUnitId, Activity activity) {
        this.adUnitId = adUnitId;
        this.ad = () -> adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public boolean isReady() {
        return ready;
    }

    public void loadAd() {
        boolean serve = served;
        new Handler(Looper.getMainLooper()).post(() -> {
            ready = serve;
            if (listener != null && serve) {
                listener.onAdLoaded(ad);
            } else if (listener != null) {
                listener.onAdLoadFailed(adUnitId, NO_FILL);
            }
        });
    }

    public void showAd() {
        if (!ready) {
            return;
        }
        ready = false;
        if (listener != null) {
            listener.onAdDisplayed(ad);
            listener.onAdHidden(ad);
        }
    }

    public void destroy() {
        listener = null;
    }
}
