package com.gartabex.analytics;

import java.util.HashMap;

/**
 * One analytics backend the events are reported to.
 */
public interface NPAnalyticsReporter {

    void initAnalyticsService(Object properties);

    void startAnalyticsService(Object context);

    void logAnalyticsEvent(String eventName, HashMap<String, String> eventDetails);

    void logAnalyticsEvent(String eventName, HashMap<String, String> eventDetails, boolean timed);

    void logAnalyticsEventObjects(String eventName, HashMap<String, Object> eventDetails);

    void stopAnalyticsService();

    void updateAnalyticsAttributes();

    void stopTimedEvent(String eventName);
}
