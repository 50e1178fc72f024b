// Stand-in for the AppOnboard game-demo SDK: no zone is ready and no demo is shown unless a test
// readies one (setZoneReadyForTesting), which then finishes with the result the test gave.
package com.apponboard.sdk;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class AppOnboard {

    private static final Map<String, Boolean> readyZones = new HashMap<>();

    public static void init(Activity activity, String appId, String zoneId) {
    }

    public static void setCustomImpressionData(String key, Object value) {
    }

    public static synchronized boolean isZoneReady(String zoneId) {
        return readyZones.containsKey(zoneId);
    }

    public static void showPresentation(String zoneId, AppOnboardPresentationListener listener) {
        Boolean success;
        synchronized (AppOnboard.class) {
            success = readyZones.remove(zoneId);
        }
        listener.onAppOnboardPresentationFinished(success == null ? null : new AppOnboardPresentationResult(success));
    }

    /** Readies a demo in the zone; showing it finishes with success or failure as given. */
    public static synchronized void setZoneReadyForTesting(String zoneId, boolean success) {
        readyZones.put(zoneId, success);
    }
}
