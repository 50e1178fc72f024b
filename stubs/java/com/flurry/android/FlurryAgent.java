// Stand-in for the Flurry analytics SDK: keeps the session state and the events logged in memory;
// nothing is sent anywhere.
package com.flurry.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class FlurryAgent {

    private static boolean sessionActive;
    private static final List<String> events = Collections.synchronizedList(new ArrayList<>());

    private FlurryAgent() {
    }

    public static boolean isSessionActive() {
        return sessionActive;
    }

    public static void onStartSession(Context context) {
        sessionActive = true;
    }

    public static void onEndSession(Context context) {
        sessionActive = false;
    }

    public static void logEvent(String eventName) {
        events.add(eventName);
    }

    public static void logEvent(String eventName, Map<String, String> params) {
        events.add(eventName);
    }

    public static void setUserId(String userId) {
    }

    public static void setGender(byte gender) {
    }

    public static void setReportLocation(boolean reportLocation) {
    }

    /** The names of the events logged so far. */
    public static List<String> loggedEvents() {
        return new ArrayList<>(events);
    }

    public static class Builder {

        public Builder withCaptureUncaughtExceptions(boolean capture) {
            return this;
        }

        public Builder withLogEnabled(boolean enabled) {
            return this;
        }

        public Builder withIncludeBackgroundSessionsInMetrics(boolean include) {
            return this;
        }

        public void build(Context context, String apiKey) {
        }
    }
}
