// Stand-in for the Tapjoy SDK (offer wall): only the members the app calls.
package com.tapjoy;

import android.content.Context;

import java.util.Hashtable;

/**
 * connect() succeeds at once; the user id is kept. The offer wall lists no offer unless a test's own
 * call set one (setOfferForTesting).
 */
public final class Tapjoy {
    private static boolean connected;
    private static String userId;
    static String offerName;
    static int offerReward;

    private Tapjoy() {
    }

    public static boolean connect(Context context, String sdkKey, Hashtable<String, ?> connectFlags, TJConnectListener listener) {
        connected = true;
        if (connectFlags != null && connectFlags.get("USER_ID") != null) {
            userId = String.valueOf(connectFlags.get("USER_ID"));
        }
        if (listener != null) {
            listener.onConnectSuccess();
        }
        return true;
    }

    /** Test-only: the offer wall lists this offer, paying the reward once done (null: no offer). */
    public static void setOfferForTesting(String name, int reward) {
        offerName = name;
        offerReward = reward;
    }

    public static boolean isConnected() {
        return connected;
    }

    public static void setUserID(String id) {
        userId = id;
    }

    public static String getUserID() {
        return userId;
    }

    public static void setDebugEnabled(boolean enabled) {
    }

    public static void onActivityStart(android.app.Activity activity) {
    }

    public static void onActivityStop(android.app.Activity activity) {
    }
}
