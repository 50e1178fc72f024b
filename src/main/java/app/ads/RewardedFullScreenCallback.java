/*
 * Tracks the full-screen lifecycle of one RewardedAdController's ad. It writes the controller's
 * showing and rewardedAd fields as the ad shows, fails or is dismissed, and relays each event to
 * the controller's listener.
 */
package app.ads;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.gartabex.ads.EarningServiceListener.EarningErrorCode;

import com.gartabex.util.LogHelper;

public final class RewardedFullScreenCallback extends FullScreenContentCallback {

    public final RewardedAdController parent;

    public RewardedFullScreenCallback(RewardedAdController rewardedadcontroller)
    {
        super();
        parent = rewardedadcontroller;
    }

    @Override
    public final void onAdDismissedFullScreenContent()
    {
        LogHelper.logDebug();
        // The shown ad is dropped, so it is not shown again and the controller can load a new one.
        parent.showing = false;
        parent.rewardedAd = null;
        LogHelper.logDebug();
        parent.listener.onRewardedVideoDismissed();
        // Posted to the UI thread after the dismissal callbacks. If the controller is loading at
        // that moment, PRELOAD_FAILED is reported to the listener.
        parent.activity.runOnUiThread(
                () -> {
                    if (parent.loading) {
                        parent.listener.onRewardedVideoLoadFailed(null, EarningErrorCode.PRELOAD_FAILED);
                    }
                });
    }

    @Override
    public final void onAdFailedToShowFullScreenContent(AdError aderror)
    {
        LogHelper.logDebug();
        parent.showing = false;
        parent.listener.onRewardedVideoShowFailed(EarningErrorCode.FAILED);
        // The listener is told about the failure before the ad is cleared, so it still sees the
        // failed ad on the controller.
        parent.rewardedAd = null;
    }

    @Override
    public final void onAdShowedFullScreenContent()
    {
        LogHelper.logDebug();
        parent.listener.onRewardedVideoShown();
        // Set after the listener is notified, so during onRewardedVideoShown isReadyToShow can
        // still return true.
        parent.showing = true;
    }
}
