// Stand-in for IPQualityScore's device fraud check (com.ipqualityscore.FraudEngine.MobileTracker).
// The device's score comes from the fraud-check service, as the SDK asks it: the backend
// replacement's stand-in (backend.FraudEndpoints) under the app's backend URL setting
// (gartabex.backend.url), for the device's Android id and the custom variables. The app's gate
// compares it with its threshold as before. A service that cannot be reached fails the check with
// IPQualityScoreException. The result is delivered on the main thread: the app asks from
// background threads and its result handlers touch the screen.
package com.ipqualityscore.FraudEngine;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import app.fraud.MobileTrackerDelivery;
import app.network.ServiceUrlBuilder;

import com.ipqualityscore.FraudEngine.Interfaces.OnMobileTrackerResult;
import com.ipqualityscore.FraudEngine.Results.MobileTrackerResult;
import com.ipqualityscore.FraudEngine.Utilities.IPQualityScoreException;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public final class MobileTracker {

    private static final Map<String, String> customVariables = new LinkedHashMap<>();

    private MobileTracker() {
    }

    public static synchronized void addCustomVariable(String name, String value) {
        customVariables.put(name, value);
    }

    public static synchronized Map<String, String> getCustomVariables() {
        return new LinkedHashMap<>(customVariables);
    }

    /** Fails like the SDK when no app key or activity was set; otherwise asks the service for the device's score. */
    public static void performFraudCheck(OnMobileTrackerResult callback) throws IPQualityScoreException {
        String key = IPQualityScore.getInstance().getAppKey();
        if (key == null || key.isEmpty()) {
            throw new IPQualityScoreException("IPQualityScore app key is not set");
        }
        Activity activity = IPQualityScore.getInstance().getActivity();
        if (activity == null) {
            throw new IPQualityScoreException("IPQualityScore activity is not set");
        }
        String backend = System.getProperty("gartabex.backend.url", ServiceUrlBuilder.backendUrl);
        Uri.Builder url = Uri.parse(backend.endsWith("/") ? backend : backend + "/").buildUpon()
                .appendEncodedPath("ipqs/mobile").appendPath(key)
                .appendQueryParameter("device_id", Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID));
        for (Map.Entry<String, String> variable : getCustomVariables().entrySet()) {
            url.appendQueryParameter(variable.getKey(), variable.getValue());
        }
        MobileTrackerResult result;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url.build().toString()).openConnection();
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
                JSONObject answer = new JSONObject(new String(body.toByteArray(), StandardCharsets.UTF_8));
                if (!answer.optBoolean("success")) {
                    throw new IPQualityScoreException(answer.optString("message", "fraud check failed"));
                }
                result = new MobileTrackerResult(answer.getDouble("fraud_chance"));
            } finally {
                connection.disconnect();
            }
        } catch (IOException | JSONException e) {
            throw new IPQualityScoreException("fraud check failed: " + e);
        }
        new Handler(Looper.getMainLooper()).post(new MobileTrackerDelivery(callback, result));
    }
}
