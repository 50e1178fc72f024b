package com.gartabex.android.analytics;

import android.content.Context;


import java.util.HashMap;

/**
 * Analytics reporter for Google Analytics; it only keeps the given context.
 */
public final class GoogleAnalyticsReporter implements AnalyticsReporter {

    /**
     * Application or Activity Context.
     */
    public Context context;

    /**
     * Anything that is not a Context makes the cast throw ClassCastException; null is stored as
     * is.
     */
    @Override
    public void initialize(final Object context) {
        this.context = (Context) context;
    }

    @Override
    public void trackEvent(final String eventName, final HashMap<String, String> params) {
        if (params == null) {
            new HashMap<String, String>();
        }
    }

    /**
     * These are the tracker names used for creating the Google Analytics reporting object.
     */
    public static enum TrackerName {
        APP_TRACKER, ECOMMERCE_TRACKER
    }

    /**
     * The remaining callbacks do nothing for this reporter.
     */
    @Override
    public void onInitialized() {
    }

    @Override
    public void setUserProperties() {
    }

    @Override
    public void logEventWithParams(final String eventName, final HashMap<String, Object> params) {
    }

    @Override
    public void clearUserId() {
    }
}
