package com.gartabex.android.analytics;

import java.util.HashMap;

/**
 * One analytics service the wrapper reports to (house, Flurry, Google, Firebase).
 */
public interface AnalyticsReporter {

    /** Attaches the reporter to the app (its Context). */
    void initialize(Object context);

    void onInitialized();

    void trackEvent(String eventName, HashMap<String, String> params);

    void logEventWithParams(String eventName, HashMap<String, Object> params);

    void setUserProperties();

    void clearUserId();
}
