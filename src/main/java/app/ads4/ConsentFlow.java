package app.ads4;

import android.app.Activity;
import android.content.Context;

import app.ads.EarningCallbackListener;
import app.core.ClientSessionManager;
import app.services.AppServices;

import com.applovin.exoplayer2.callbacks.g0_2;
import com.fyber.Fyber;
import com.gartabex.android.BaseGartabexApplication;
import com.gartabex.android.GartaBexApplication;
import com.gartabex.android.analytics.NPAnalyticsWrapperImpl;
import com.gartabex.data.User;
import com.gartabex.util.LogHelper;
import com.google.android.gms.ads.MobileAds;

import rewards.earning.EarningServiceImpl;

/**
 * Starts the ad SDKs once the user's consent is settled (HomeActivity completes it, directly or
 * after the consent dialog), preloads ads and hands the signed-in user's ids to the ad SDKs.
 */
public final class ConsentFlow {

    public Context context;
    public Activity activity;
    public boolean started;
    public Fyber.Settings fyberSettings;
    public String phoneNumber;

    /**
     * Follows the current activity; on the first one the remote flags are fetched and the app
     * start is reported.
     */
    public void onActivityCreated(BaseGartabexApplication application, Activity activity) {
        this.activity = activity;
        if (!started) {
            started = true;
            application.appComponents.getRemoteConfigService().fetchFlags();
            ((NPAnalyticsWrapperImpl) ClientSessionManager.sharedAnalyticsTracker).onAppStart();
        }
    }

    /**
     * Consent settled: the ads SDK is initialised, and AdInitListener sets up the ad adapters and
     * preloads when asked.
     */
    public void complete(Activity activity, Boolean shouldPreload) {
        this.context = activity.getApplicationContext();
        GartaBexApplication app = (GartaBexApplication) activity.getApplication();
        MobileAds.initialize(activity, new AdInitListener(this, app.appComponents, activity, Boolean.TRUE.equals(shouldPreload)));
    }

    /**
     * Consent changed: the SDKs are set up again with the new answer.
     */
    public void register(Activity activity) {
        complete(activity, true);
    }

    public void preloadAds(Activity activity) {
        GartaBexApplication app = (GartaBexApplication) activity.getApplication();
        ((EarningServiceImpl) app.appComponents.getEarningService()).preload(new EarningCallbackListener(activity, activity));
    }

    /**
     * Gives the user's id to the ad SDKs.
     */
    public void onUserLoaded(AppServices services, Activity activity, User user) {
        this.context = activity.getApplicationContext();
        new g0_2(this, user, 0).accept(user);
    }

    /**
     * Keeps the signed-in number for the ad targeting.
     */
    public void onLogin(String phoneNumber) {
        LogHelper.logDebug();
        this.phoneNumber = phoneNumber;
    }
}
