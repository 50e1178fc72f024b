/*
 * Loads and shows one rewarded ad for a fixed ad unit and user. loadRewardedAd runs on the main
 * thread and adds privacy extras when remote config requires consent. Its load callback stores the
 * ad, attaches server-side verification with the user id and a RewardedFullScreenCallback, then
 * reports to the listener. The loading, showing and rewardedAd fields are shared with that
 * callback, which clears them as the ad ends, and isReadyToShow reads them.
 */
package app.ads;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.ads.rewarded.ServerSideVerificationOptions;
import com.gartabex.ads.EarningServiceListener;
import com.gartabex.ads.EarningServiceListener.EarningErrorCode;
import com.gartabex.android.GartaBexApplication;
import com.gartabex.util.LogHelper;
import com.ogury.cm.OguryChoiceManager;

public final class RewardedAdController {

    public final String userId;
    public final String adUnitId;
    public final Activity activity;
    public final EarningServiceListener listener;
    /**
     * True from onAdShowedFullScreenContent until dismissal or a show failure; while true,
     * isReadyToShow returns false even if an ad is held.
     */
    public boolean showing;
    /**
     * True from the start of a load until either load callback runs; the manager counts
     * controllers with this flag before forwarding a load failure.
     */
    public boolean loading;
    public RewardedAd rewardedAd;

    public RewardedAdController(String userId, String adUnitId, Activity activity,
                                EarningServiceListener earningServiceListener)
    {
        this.userId = userId;
        this.adUnitId = adUnitId;
        this.activity = activity;
        this.listener = earningServiceListener;
        showing = false;
        loading = false;
    }

    public final void loadRewardedAd()
    {
        // Returns without a request when an ad is already held or a load is pending, so repeated
        // calls, such as from the pool's startLoading, never stack requests.
        if (rewardedAd != null) {
            LogHelper.logDebug();
            return;
        }

        if (loading) {
            LogHelper.logDebug();
            return;
        }

        loading = true;
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("createAndLoadRewardedAd must be called from main thread");
        }

        Bundle bundle = new Bundle();

        // Assumes the activity's Application is a GartaBexApplication; any other type throws
        // ClassCastException.
        GartaBexApplication gartaBexApplication = (GartaBexApplication)activity.getApplication();
        if (gartaBexApplication.appComponents.remoteConfig.isConsentRequired()) {
            try {
                // CCPA is checked first, and when it applies only the US privacy string is added.
                // Under GDPR, "npa" is "0" when TcfV2.isAccepted(3) is true and "1" otherwise.
                if (OguryChoiceManager.ccpaApplies()) {
                    bundle.putString("IABUSPrivacy_String", OguryChoiceManager.CcpafV1.getUspString());
                } else if (OguryChoiceManager.gdprApplies()) {
                    bundle.putString("npa", OguryChoiceManager.TcfV2.isAccepted(3) ? "0" : "1");
                }
            } catch (IllegalStateException e) {
                (new StringBuilder("Error setting privacy strings: ")).append(e.toString());
                // An IllegalStateException from the consent calls is only logged; the request
                // below still goes out with whatever the bundle holds, possibly nothing.
                LogHelper.logInfo();
            }
        }

        // The bundle is attached as AdMob network extras even when it is empty, as when consent is
        // not required.
        AdRequest adRequest = (new com.google.android.gms.ads.AdRequest.Builder())
                .addNetworkExtrasBundle(AdMobAdapter.class, bundle).build();
        RewardedAd.load(activity, adUnitId, adRequest, new RewardedAdLoadCallback() {

            @Override
            public final void onAdFailedToLoad(@NonNull LoadAdError loadadeerror)
            {
                // Clearing both fields lets a later loadRewardedAd call start a fresh request.
                rewardedAd = null;
                loading = false;
                loadadeerror.getMessage();
                LogHelper.logDebug();
                // Error code 3 is reported as NO_VIDEO and any other code as PRELOAD_FAILED; null
                // is passed as the source.
                if (loadadeerror.getCode() == 3) {
                    listener.onRewardedVideoLoadFailed(null, EarningErrorCode.NO_VIDEO);
                } else {
                    listener.onRewardedVideoLoadFailed(null, EarningErrorCode.PRELOAD_FAILED);
                }
            }

            @Override
            public final void onAdLoaded(@NonNull RewardedAd obj)
            {
                rewardedAd = obj;
                rewardedAd.setServerSideVerificationOptions((new ServerSideVerificationOptions.Builder())
                        .setUserId(userId)
                        .build());
                rewardedAd.setFullScreenContentCallback(new RewardedFullScreenCallback(RewardedAdController.this));
                // Cleared only after the ad is stored, so isReadyToShow sees the new ad as soon as
                // loading ends.
                loading = false;
                LogHelper.logDebug();
                if (listener != null) {
                    listener.onRewardedVideoLoaded(null);
                }
            }
        });
    }

    public final void showRewardedAd()
    {
        // Without a loaded ad this only logs; the listener gets no callback.
        if (rewardedAd == null) {
            LogHelper.logInfo();
            return;
        }

        rewardedAd.getResponseInfo().getMediationAdapterClassName();
        LogHelper.logDebug();
        // The reward lambda forwards only the reward amount. The showing flag is set later by
        // RewardedFullScreenCallback, not here.
        rewardedAd.show(activity, rewardItem -> listener.onRewardEarned(rewardItem.getAmount()));
    }

    public final boolean isReadyToShow()
    {
        // Example: showing false and an ad held gives true; a held ad that is currently showing
        // gives false.
        return !showing && rewardedAd != null;
    }
}
