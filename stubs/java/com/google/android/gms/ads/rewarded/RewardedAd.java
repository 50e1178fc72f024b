// Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads): only the members the app calls.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.ResponseInfo;

import backend.store.StoreLedger;

/**
 * Serves no ad unless a test's own call set one ({@link #setRewardForTesting}): then a rewarded ad
 * loads (posted on the main thread) and show() plays it through: shown, its reward through the listener,
 * then dismissed; with server-side verification options the reward is reported to the backend
 * replacement for that user id. Otherwise a load fails with no fill and nothing is paid. An ad shows
 * once; a second show fails to show.
 */
public class RewardedAd {
    private static volatile int servedReward;

    private final String adUnitId;
    private final int reward;
    private FullScreenContentCallback fullScreenContentCallback;
    private ServerSideVerificationOptions serverSideVerificationOptions;
    private boolean shown;

    RewardedAd(String adUnitId, int reward) {
        this.adUnitId = adUnitId;
        this.reward = reward;
    }

    /** Test-only: loads serve an ad paying this reward until set back to 0 (0: no ad is served). */
    public static void setRewardForTesting(int amount) {
        servedReward = amount;
    }

    public static void load(Context context, String adUnitId, AdRequest adRequest, RewardedAdLoadCallback loadCallback) {
        int reward = servedReward;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (reward > 0) {
                loadCallback.onAdLoaded(new RewardedAd(adUnitId, reward));
            } else {
                loadCallback.onAdFailedToLoad(new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill.", "com.google.android.gms.ads"));
            }
        });
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public ResponseInfo getResponseInfo() {
        return new ResponseInfo();
    }

    public FullScreenContentCallback getFullScreenContentCallback() {
        return fullScreenContentCallback;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        fullScreenContentCallback = callback;
    }

    public ServerSideVerificationOptions getServerSideVerificationOptions() {
        return serverSideVerificationOptions;
    }

    public void setServerSideVerificationOptions(ServerSideVerificationOptions options) {
        serverSideVerificationOptions = options;
    }

    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        FullScreenContentCallback callback = fullScreenContentCallback;
        if (shown) {
            if (callback != null) {
                callback.onAdFailedToShowFullScreenContent(new AdError(1, "The ad has already been shown.", "com.google.android.gms.ads"));
            }
            return;
        }
        shown = true;
        if (callback != null) {
            callback.onAdShowedFullScreenContent();
        }
        if (serverSideVerificationOptions != null) {
            // The ad network's server-side verification call to the app's backend.
            StoreLedger.rewardVerified(serverSideVerificationOptions.getUserId(), adUnitId, reward);
        }
        if (listener != null) {
            listener.onUserEarnedReward(new RewardItem(reward, "credits"));
        }
        if (callback != null) {
            callback.onAdDismissedFullScreenContent();
        }
    }
}
