/*
 * Builds the wrapper's reporter list once per process and then tells every reporter it is
 * initialized. The reporter set is chosen from a session key derived from the stored environment,
 * and matching reporters are added through addReporter; the Flurry, Firebase and house reporters
 * are also kept in their own wrapper fields.
 */
package com.gartabex.android.analytics;


import com.gartabex.android.GartaBexApplication;
import com.gartabex.network.UrlHelper;

import java.util.ArrayList;

public final class ReporterInitTask implements Runnable {
    public final NPAnalyticsWrapperImpl analytics;
    public final Object extra;

    public ReporterInitTask(final NPAnalyticsWrapperImpl analytics, Object extra) {
        this.analytics = analytics;
        this.extra = extra;
    }

    @Override
    public final void run() {
        // The flag is static, so later runs, even with another wrapper, skip building and only
        // notify.
        if (!NPAnalyticsWrapperImpl.initialized) {
            // The production environment selects "DNY,FB,FLR", any other selects "FB"; a missing
            // appComponents or storage throws NullPointerException here.
            analytics.sessionKey = ((GartaBexApplication) analytics.context.getApplicationContext()).appComponents.storage.getEnvironment() == UrlHelper.Environments.PRD ?
                    "DNY,FB,FLR" :
                    "FB";

            if (analytics.sessionKey != null && !analytics.sessionKey.isEmpty()) {
                analytics.sessionKey = analytics.sessionKey.toUpperCase();
                //Flurry
                if (analytics.sessionKey.contains(NPAnalyticsWrapperImpl.ReporterType.FLR.toString())) {
                    analytics.reporter = new com.gartabex.android.analytics.FlurryAnalyticsReporter();
                    NPAnalyticsWrapperImpl.addReporter(analytics, analytics.reporter);
                }
                //Google Analytics
                if (analytics.sessionKey.contains(NPAnalyticsWrapperImpl.ReporterType.GGL.toString())) {
                    NPAnalyticsWrapperImpl.addReporter(analytics, new com.gartabex.android.analytics.GoogleAnalyticsReporter());
                }
                //Firebase Analytics
                if (analytics.sessionKey.contains(NPAnalyticsWrapperImpl.ReporterType.FB.toString())) {
                    analytics.tracker = new com.gartabex.android.analytics.FirebaseAnalyticsReporter();
                    NPAnalyticsWrapperImpl.addReporter(analytics, analytics.tracker);
                }
                //House Analytics
                if (analytics.sessionKey.contains(NPAnalyticsWrapperImpl.ReporterType.DNY.toString())) {
                    analytics.houseReporter = new HouseAnalyticsReporter();
                    NPAnalyticsWrapperImpl.addReporter(analytics, analytics.houseReporter);
                }
                // Set only after a non-empty key, so a failed run above leaves building open for
                // the next run.
                NPAnalyticsWrapperImpl.initialized = true;
            }
        }
        // Runs on every call, so repeated runs notify the same reporters again.
        if (analytics.sessionKey != null) {
            synchronized (analytics.reporters) {
                for (AnalyticsReporter reporter : (ArrayList<AnalyticsReporter>) analytics.reporters) {
                    reporter.onInitialized();
                }
            }
        }
    }
}
