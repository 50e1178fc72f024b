/*
 * Handles the load result of a rewarded interstitial requested by
 * RewardedInterstitialManager.loadAd. On success it stores the ad on the manager, attaches
 * server-side verification with the user id given at construction and a LoggingFullScreenCallback,
 * then tells the manager's listener. On failure it tells the listener and logs the error text.
 */
package app.ads;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.ServerSideVerificationOptions;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;

import com.gartabex.util.LogHelper;

public final class RewardedInterstitialLoadCallback extends RewardedInterstitialAdLoadCallback {

    public final RewardedInterstitialManager manager;
    /**
     * Used only to build the server-side verification options for the loaded ad.
     */
    public final String userId;

    @Override
    public final void onAdFailedToLoad(LoadAdError loadadeerror)
    {
        // Relies on the manager's listener having been set by initializeAds; a null listener
        // throws here before the error is logged.
        manager.listener.onRewardedInterstitialLoadFailed();
        StringBuilder stringbuilder = new StringBuilder();
        int i = RewardedInterstitialManager.TAG;
        stringbuilder.append(loadadeerror.toString());
        LogHelper.logInfo();
    }

    @Override
    public final void onAdLoaded(RewardedInterstitialAd obj)
    {
        RewardedInterstitialAd rewardedinterstitialad = obj;
        // Replaces any interstitial the manager already held, so the latest successful load is the
        // one shown.
        manager.rewardedInterstitialAd = rewardedinterstitialad;
        ServerSideVerificationOptions serversideverificationoptions = (new ServerSideVerificationOptions.Builder()).setUserId(userId).build();
        rewardedinterstitialad.setServerSideVerificationOptions(serversideverificationoptions);
        // On dismissal, LoggingFullScreenCallback clears this field so the same ad is not shown
        // again.
        manager.rewardedInterstitialAd.setFullScreenContentCallback(new LoggingFullScreenCallback(manager));
        manager.listener.onRewardedInterstitialLoaded();
        int i = RewardedInterstitialManager.TAG;
        LogHelper.logDebug();
    }

    public RewardedInterstitialLoadCallback(RewardedInterstitialManager rewardedinterstitialmanager, String userId)
    {
        super();
        manager = rewardedinterstitialmanager;
        this.userId = userId;
    }
}
