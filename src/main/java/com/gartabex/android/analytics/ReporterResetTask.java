/*
 * Clears the user id on each registered reporter, holding the reporters list's lock so the list
 * isn't changed while iterating.
 */
package com.gartabex.android.analytics;


import java.util.ArrayList;

public final class ReporterResetTask implements Runnable {
    public final NPAnalyticsWrapperImpl analytics;

    public ReporterResetTask(final NPAnalyticsWrapperImpl analytics) {
        this.analytics = analytics;
    }

    @Override
    public final void run() {
        synchronized (analytics.reporters) {
            for (AnalyticsReporter reporter : (ArrayList<AnalyticsReporter>) analytics.reporters) {
                reporter.clearUserId();
            }
        }
    }
}
