// Stand-in for the Ogury consent SDK (Ogury Choice Manager): only the members the app calls.
package com.ogury.sdk;

public final class Ogury {
    private static boolean started;

    private Ogury() {
    }

    public static void start(OguryConfiguration configuration) {
        started = true;
    }

    public static boolean isStarted() {
        return started;
    }
}
