// Stand-in for the ironSource mediation SDK: only the members the app calls.
package com.ironsource.mediationsdk;

import android.app.Activity;

import com.ironsource.mediationsdk.logger.LogListener;

import java.util.HashMap;
import java.util.Map;

public final class IronSource {
    private static String userId;
    private static final Map<String, String> rewardedVideoServerParameters = new HashMap<>();
    private static LogListener logListener;

    private IronSource() {
    }

    public static void setUserId(String id) {
        userId = id;
    }

    public static String getUserId() {
        return userId;
    }

    public static void setRewardedVideoServerParameters(Map<String, String> parameters) {
        rewardedVideoServerParameters.putAll(parameters);
    }

    public static void clearRewardedVideoServerParameters() {
        rewardedVideoServerParameters.clear();
    }

    public static void setLogListener(LogListener listener) {
        logListener = listener;
    }

    public static void onPause(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }
}
