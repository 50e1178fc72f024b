/*
 * Carries one event name and its property map and, when run, hands them to each reporter's
 * logEventWithParams while holding the reporters list's lock. Afterwards it records "appStart" or
 * "appEnd" in a static field shared by all wrappers.
 */
package com.gartabex.android.analytics;


import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Sends an event to every registered reporter (kind 0, the only kind built).
 */
public final class ReporterTask implements Runnable {

    public final String eventName;
    /**
     * Holds the wrapper, cast back in run.
     */
    public final Object target;
    public final Serializable payload;

    public final int kind;

    public ReporterTask(final NPAnalyticsWrapperImpl analytics, final String eventName, final HashMap<String, ?> properties) {
        this.kind = 0;
        this.target = analytics;
        this.eventName = eventName;
        this.payload = properties;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                NPAnalyticsWrapperImpl npAnalyticsWrapper = (NPAnalyticsWrapperImpl) target;
                final String eventNameStr = eventName;
                // The map is stored as Serializable and cast back unchecked; reporters decide
                // which value types they keep.
                final HashMap<String, Object> propertiesMap = (HashMap<String, Object>) payload;
                synchronized (npAnalyticsWrapper.reporters) {
                    for (AnalyticsReporter reporter : (ArrayList<AnalyticsReporter>) npAnalyticsWrapper.reporters) {
                        reporter.logEventWithParams(eventNameStr, propertiesMap);
                    }
                }

                // The check ignores case and stores the name as given, e.g. "APPSTART" is
                // recorded, though Firebase's sendEvent only maps the exact "appStart" to its
                // app-open event.
                if (eventNameStr.equalsIgnoreCase("appStart") || eventNameStr.equalsIgnoreCase("appEnd")) {
                    NPAnalyticsWrapperImpl.lastLifecycleEvent = eventNameStr;
                }
                break;
            default:
                break;
        }
    }
}
