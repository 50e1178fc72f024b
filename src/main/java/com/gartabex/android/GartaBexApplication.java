package com.gartabex.android;

import com.gartabex.android.ads.AppOpenAdsManager;

import app.ads.interstitial.AdConfig;

public class GartaBexApplication extends BaseGartabexApplication {
    public AppOpenAdsManager appOpenAdsManager;
    public AdConfig appStateTracker;

    @Override
    public final void onCreate() {
        // Base setup runs first, so both ad helpers receive an already initialised application.
        super.onCreate();
        appOpenAdsManager = new AppOpenAdsManager(this);
        appStateTracker = new AdConfig(this);
    }
}
