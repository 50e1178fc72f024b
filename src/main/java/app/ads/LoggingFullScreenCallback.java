package app.ads;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

import com.gartabex.util.LogHelper;

/**
 * Logs the rewarded interstitial's full-screen events. Nothing is forwarded to the earning
 * listener; a dismissed ad is dropped from the manager so it is not shown again.
 */
public final class LoggingFullScreenCallback extends FullScreenContentCallback {
    public final RewardedInterstitialManager manager;

    public LoggingFullScreenCallback(RewardedInterstitialManager manager)
    {
        this.manager = manager;
    }

    @Override
    public final void onAdDismissedFullScreenContent()
    {
        int i = RewardedInterstitialManager.TAG;
        LogHelper.logDebug();
        manager.rewardedInterstitialAd = null;
    }

    @Override
    public final void onAdFailedToShowFullScreenContent(AdError aderror)
    {
        int i = RewardedInterstitialManager.TAG;
        LogHelper.logDebug();
    }

    @Override
    public final void onAdShowedFullScreenContent()
    {
        int i = RewardedInterstitialManager.TAG;
        LogHelper.logDebug();
    }
}
