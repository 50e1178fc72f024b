package com.lorlavel.tplib.util;

import android.util.Log;

/**
 * Timing and extra logging for development builds.
 */
public final class DebugOptions {

    private static final String TAG = "LORLAVEL-DEBUG";

    private DebugOptions() {
    }

    public static long startBenchmark() {
        return System.currentTimeMillis();
    }

    public static void endBenchmark(long start, String what) {
        Log.d(TAG, what + " took " + (System.currentTimeMillis() - start) + " ms");
    }

    public static void zlog(String message) {
        Log.d(TAG, message);
    }
}
