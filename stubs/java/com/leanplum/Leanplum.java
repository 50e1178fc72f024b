// Stand-in for the Leanplum SDK's entry point: keeps the app id, the user id and the tracked events
// in memory; nothing is sent anywhere.
package com.leanplum;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Leanplum {

    /** One tracked event: its name, value (0 when none), info and parameters. */
    public static final class Event {
        public final String name;
        public final double value;
        public final String info;
        public final Map<String, ?> params;

        Event(String name, double value, String info, Map<String, ?> params) {
            this.name = name;
            this.value = value;
            this.info = info;
            this.params = params == null ? null : new HashMap<>(params);
        }
    }

    private static final List<Event> events = new ArrayList<>();
    private static Context context;
    private static String appId;
    private static String userId;
    private static boolean started;

    public static synchronized void setApplicationContext(Context applicationContext) {
        context = applicationContext;
    }

    public static synchronized void setAppIdForProductionMode(String id, String productionKey) {
        appId = id;
    }

    public static void setDeviceIdMode(LeanplumDeviceIdMode mode) {
    }

    public static synchronized void start(Context startContext) {
        if (context == null) {
            context = startContext;
        }
        started = true;
    }

    public static synchronized void track(String event, double value, String info) {
        events.add(new Event(event, value, info, null));
    }

    public static synchronized void track(String event, Map<String, ?> params) {
        events.add(new Event(event, 0, null, params));
    }

    public static synchronized void setUserId(String id) {
        userId = id;
    }

    public static void forceContentUpdate() {
    }

    /** The events tracked since the process started (or since clearEvents). */
    public static synchronized List<Event> events() {
        return new ArrayList<>(events);
    }

    public static synchronized void clearEvents() {
        events.clear();
    }
}
