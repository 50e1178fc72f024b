package com.gartabex.analytics;

/**
 * Holds the analytics wrapper events are sent through.
 */
public interface NPAnalyticsManager {

    NPAnalyticsWrapper getNpAnalyticsWrapper();
}
