package com.gartabex.android;

import com.gartabex.android.ads.AppOpenAdsManager;

import app.ads.interstitial.AdConfig;
import app.core.ClientSessionManager;

public class GartaBexApplication extends BaseGartabexApplication {
    public AppOpenAdsManager appOpenAdsManager;
    public AdConfig appStateTracker;
    /** Set once the Leanplum reporter has started Leanplum; its events are tracked only then. */
    public static boolean isLeanplumActive;

    @Override
    public final void onCreate() {
        // Base setup runs first, so both ad helpers receive an already initialised application.
        super.onCreate();
        appOpenAdsManager = new AppOpenAdsManager(this);
        appStateTracker = new AdConfig(this);
    }

    /** The app's service hub, as the older reporters and factories reach it. */
    public ClientSessionManager getGartaBexAPI() {
        return appComponents;
    }
}
