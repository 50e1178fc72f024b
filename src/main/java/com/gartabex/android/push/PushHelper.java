package com.gartabex.android.push;

import com.gartabex.android.BaseGartabexApplication;

/**
 * The push registration this device sends with its device records: Firebase Cloud Messaging, the
 * token the start fetched, and the device id the Application recorded.
 */
public final class PushHelper {

    public static final String PUSH_TYPE = "FCM";

    public static final String PUSH_PROVIDER = "google";

    /** Set by the Application at start. */
    public static String deviceId;

    private PushHelper() {
    }

    public static String getPushType() {
        return PUSH_TYPE;
    }

    public static String getPushProvider() {
        return PUSH_PROVIDER;
    }

    /** The FCM token of this start, null until Firebase answered. */
    public static String getPushToken() {
        return BaseGartabexApplication.lastSessionToken;
    }

    public static String getDeviceId() {
        return deviceId;
    }
}
