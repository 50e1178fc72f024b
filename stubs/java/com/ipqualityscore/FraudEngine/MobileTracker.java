// Stand-in for IPQualityScore's device fraud check (com.ipqualityscore.FraudEngine.MobileTracker).
// No scoring service is reached: the score is deviceFraudScore, 0 (a clean device) unless a test
// sets it. The app's gate compares it with its threshold as before. The result is delivered on the
// main thread: the app asks from background threads and its result handlers touch the screen.
package com.ipqualityscore.FraudEngine;

import android.os.Handler;
import android.os.Looper;

import app.fraud.MobileTrackerDelivery;

import com.ipqualityscore.FraudEngine.Interfaces.OnMobileTrackerResult;
import com.ipqualityscore.FraudEngine.Results.MobileTrackerResult;
import com.ipqualityscore.FraudEngine.Utilities.IPQualityScoreException;

import java.util.LinkedHashMap;
import java.util.Map;

public final class MobileTracker {

    public static volatile double deviceFraudScore = 0;

    private static final Map<String, String> customVariables = new LinkedHashMap<>();

    private MobileTracker() {
    }

    public static synchronized void addCustomVariable(String name, String value) {
        customVariables.put(name, value);
    }

    public static synchronized Map<String, String> getCustomVariables() {
        return new LinkedHashMap<>(customVariables);
    }

    /** Fails like the SDK when no app key was set; otherwise reports the device's score. */
    public static void performFraudCheck(OnMobileTrackerResult callback) throws IPQualityScoreException {
        String key = IPQualityScore.getInstance().getAppKey();
        if (key == null || key.isEmpty()) {
            throw new IPQualityScoreException("IPQualityScore app key is not set");
        }
        MobileTrackerResult result = new MobileTrackerResult(deviceFraudScore);
        new Handler(Looper.getMainLooper()).post(new MobileTrackerDelivery(callback, result));
    }
}
