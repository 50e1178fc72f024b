package com.gartabex.analytics;

import java.util.Map;

/**
 * Sends analytics events.
 */
public interface NPAnalyticsWrapper {

    void buildLogEvent(String eventName, Map<String, String> parameters);
}
