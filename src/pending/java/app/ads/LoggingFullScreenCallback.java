package app.ads;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

import com.gartabex.util.LogHelper;

/**
 * Only logs the rewarded interstitial's full-screen events. Nothing is forwarded to the earning
 * listener.
 */
public final class LoggingFullScreenCallback extends FullScreenContentCallback {
    @Override
    public final void onAdDismissedFullScreenContent()
    {
        int i = RewardedInterstitialManager.TAG;
        LogHelper.logDebug();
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
