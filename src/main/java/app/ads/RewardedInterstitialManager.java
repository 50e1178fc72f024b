/*
 * Coordinates the app's rewarded ads: a pool of RewardedAdController objects and a single rewarded
 * interstitial. initializeAds must run first. It takes the analytics callback and remote config
 * from the application components, creates the pool list with an initial capacity from remote
 * config, stores the outer listener and starts Mobile Ads initialization, whose completion sets
 * ready. startLoading and showReadyAd walk the pool under its lock, and the overridden earning
 * callbacks relay events to the outer listener.
 */
package app.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.lorlavel.textplus.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.gartabex.ads.EarningServiceListener;
import com.gartabex.ads.EarningServiceListener.EarningErrorCode;
import com.gartabex.android.GartaBexApplication;
import com.gartabex.configuration.RemoteConfigService;
import com.gartabex.data.User;
import com.gartabex.util.LogHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import app.analytics.AnalyticsTracker;
import app.ads3.AdContext;
import app.ads3.NativeAds;
import app.ads4.EmptyEarningListener;
import app.core.ClientSessionManager;
import app.services.AppServices;

public final class RewardedInterstitialManager extends EmptyEarningListener
        implements NativeAds
{
    public static final int TAG = 0;
    public final Handler mainHandler;
    /**
     * Null until initializeAds. It is a synchronized list, yet every loop over it also locks on
     * it, because iterating a synchronized list needs that manual lock.
     */
    public List<RewardedAdController> adapters;
    public EarningServiceListener listener;
    public AnalyticsTracker eventListener;
    /**
     * False from construction until AdInitListener sets it after Mobile Ads initialization.
     */
    public Boolean ready;
    public RewardedInterstitialAd rewardedInterstitialAd;
    public RemoteConfigService remoteConfig;

    /**
     * Example: a user with country "CA" gets the CA unit. A user with "US", an empty country, or
     * no current user gets the US unit.
     */
    public static String resolveAdUnitId(Context context, AppServices appServices) {
        User user = appServices.getUserService().getCurrentUser();

        if (user != null) {
            String country = user.getCountry();
            if (!TextUtils.isEmpty(country)) {
                return context.getString(Objects.equals("CA", country)
                                ? R.string.admob_rewarded_interstitial_top_up_ad_unit_id_ca
                                : R.string.admob_rewarded_interstitial_top_up_ad_unit_id_us);
            }
            return context.getString(R.string.admob_rewarded_interstitial_top_up_ad_unit_id_us);
        }

        return context.getString(R.string.admob_rewarded_interstitial_top_up_ad_unit_id_us);
    }

    public RewardedInterstitialManager()
    {
        // Bound to the main looper, so anything posted through it runs on the UI thread.
        mainHandler = new Handler(Looper.getMainLooper());
        ready = Boolean.valueOf(false);
    }

    // Forwards the failure only once no adapter is still loading
    @Override
    public final void onRewardedVideoLoadFailed(@Nullable NativeAds nativeads, @Nullable EarningErrorCode earningerrorcode)
    {
        LogHelper.logDebug();
        int activeCount = 0;
        // Throws NullPointerException if called before initializeAds, because the lock is taken on
        // adapters.
        synchronized(adapters) {
            int i = 0;
            for (; i < adapters.size(); i++) {
                if (adapters.get(i).loading) {
                    activeCount++;
                }
            }
        }

        // Example: with three controllers and one still loading, activeCount is 1 and the failure
        // is held back; only when none is loading is it forwarded.
        if (activeCount == 0) {
            listener.onRewardedVideoLoadFailed(this, earningerrorcode);
        }
    }

    public final void initializeAds(AdContext adcontext, EarningServiceListener earningservicelistener)
    {
        // The AdContext must be an EarningCallbackListener, or the cast throws ClassCastException.
        EarningCallbackListener adActivityContext = (EarningCallbackListener)adcontext;
        ClientSessionManager clientSessionManager = ((GartaBexApplication)adActivityContext.activity.getApplicationContext()).appComponents;

        Objects.requireNonNull(clientSessionManager);

        eventListener = ClientSessionManager.sharedState.callback;
        remoteConfig = clientSessionManager.remoteConfig;
        // Created only once, so a repeated initializeAds keeps the existing pool; the pool size
        // from remote config is only a capacity hint.
        if (adapters == null) {
            adapters = Collections.synchronizedList(new ArrayList(remoteConfig.getRewardedAdPoolSize()));
        }

        listener = earningservicelistener;
        // Completion arrives in AdInitListener, which flips ready to true.
        MobileAds.initialize(adActivityContext.context, new AdInitListener(this));
    }

    @Override
    public final void onRewardedVideoShowFailed(@Nullable EarningErrorCode earningerrorcode)
    {
        // Each relay below calls the parent implementation first and then the outer listener,
        // which must already be set by initializeAds.
        super.onRewardedVideoShowFailed(earningerrorcode);
        listener.onRewardedVideoShowFailed(earningerrorcode);
    }

    public final void loadAd(AdContext adcontext)
    {
        EarningCallbackListener adActivityContext = (EarningCallbackListener)adcontext;
        ClientSessionManager clientSessionManager = ((GartaBexApplication)adActivityContext.activity.getApplicationContext()).appComponents;

        // The user id travels to the load callback for server-side verification of the
        // interstitial.
        String userId = clientSessionManager.userService.getUser().getUserId();
        String adUnitId = resolveAdUnitId(adActivityContext.activity, clientSessionManager);
        // Neither ready nor an existing interstitial is checked, so every call issues a new
        // request.
        RewardedInterstitialAd.load(adActivityContext.context, adUnitId, (new AdRequest.Builder()).build(), new RewardedInterstitialLoadCallback(this, userId));
    }

    @Override
    public final void destroy()
    {
        // Empties the pool but keeps the list object, so later calls to startLoading or
        // showReadyAd find no controllers and do nothing.
        if (adapters != null) {
            synchronized (adapters) {
                adapters.clear();
            }
        }
    }

    // Starts a load on every controller of the pool that holds no ad and is not loading yet
    public final void startLoading()
    {
        if (adapters == null) {
            return;
        }
        synchronized (adapters) {
            for (RewardedAdController adController : adapters) {
                // Controllers that already hold an ad or are loading return early. Any other
                // controller throws IllegalStateException off the main thread, so this must be
                // called from the main thread.
                adController.loadRewardedAd();
            }
        }
    }

    // Shows the first ready ad and moves its controller to the end of the list
    public final boolean showReadyAd()
    {
        LogHelper.logDebug();
        int foundIndex = -1;
        if (adapters != null) {
            synchronized (adapters) {
                int index = 0;
                // Example: pool [A, B, C] with only B ready shows B and reorders the pool to [A,
                // C, B], so later calls try the others first.
                for (; index < adapters.size(); index++) {
                    if (adapters.get(index).isReadyToShow()) {
                        adapters.get(index).showRewardedAd();
                        foundIndex = index;
                        break;
                    }
                }

                if (foundIndex != -1) {
                    RewardedAdController adController = adapters.remove(foundIndex);
                    adapters.add(adController);
                }

                // True means a show was started, not that it succeeded; show failures arrive later
                // through the full-screen callback.
                return foundIndex >= 0;
            }
        }

        // Reached only when the pool was never created.
        return false;
    }

    @Override
    public final void onRewardEarned(int i)
    {
        super.onRewardEarned(i);
        listener.onRewardEarned(i);
    }

    @Override
    public final void onRewardedVideoDismissed()
    {
        super.onRewardedVideoDismissed();
        listener.onRewardedVideoDismissed();
    }

    @Override
    public final void onRewardedVideoShown()
    {
        super.onRewardedVideoShown();
        listener.onRewardedVideoShown();
    }

    @Override
    public final void onRewardedVideoLoaded(NativeAds nativeads)
    {
        super.onRewardedVideoLoaded(nativeads);
        listener.onRewardedVideoLoaded(this);
    }

}
