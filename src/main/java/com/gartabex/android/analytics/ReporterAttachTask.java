/*
 * Calls initialize with the stored context on each registered reporter, holding the reporters
 * list's lock while iterating. It does nothing until sessionKey is set, so it must run after
 * ReporterInitTask.
 */
package com.gartabex.android.analytics;


import java.util.ArrayList;

public final class ReporterAttachTask implements Runnable {
    public final NPAnalyticsWrapperImpl analytics;
    public final Object context;

    public ReporterAttachTask(final NPAnalyticsWrapperImpl analytics, Object context) {
        this.analytics = analytics;
        this.context = context;
    }

    @Override
    public final void run() {
        if (analytics.sessionKey != null) {
            synchronized (analytics.reporters) {
                for (AnalyticsReporter reporter : (ArrayList<AnalyticsReporter>) analytics.reporters) {
                    reporter.initialize(context);
                }
            }
        }
    }
}
