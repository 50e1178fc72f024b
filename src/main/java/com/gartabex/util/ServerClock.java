package com.gartabex.util;

import android.os.SystemClock;

import app.ads4.SessionConfig;

/**
 * Provides helper methods for tracking server time.
 */
public final class ServerClock {

   /**
    * The source holding the elapsed realtime of the last sync; must be set before use.
    */
    public static TimeSource source;

    /**
     * Stays -1 until setServerTime runs. A read before then returns -1 plus the time elapsed since
     * the config's sync point.
     */
    public static long baseTime = -1;

    /**
     * Returns the current server time in milliseconds, adjusted for how long it has elapsed since
     * the last update.
     * @return the number of milliseconds within the Server's timeline.
     */
    public static synchronized long getCurrentTimeMillis() {
        TimeSource timeSource = source;
        if (timeSource == null) {
            throw new RuntimeException(
                    ServerClock.class.getName() + " has not been initialized via the seyTimeTrackingHelper() method");
        }
        long base = baseTime;
        // The source must be a SessionConfig, or this cast throws ClassCastException.
        SessionConfig config = (SessionConfig) timeSource;
        long timeDifference;
        // The lock order is this class and then config. Code that locks config first and then
        // calls in here risks deadlock.
        synchronized (config) {
            // elapsedRealtime is monotonic, so changes to the wall clock do not shift the result.
            // Set 1,000,000 at elapsed 50,000; at elapsed 53,000 this returns 1,003,000.
            timeDifference = SystemClock.elapsedRealtime() - config.syncElapsedRealtime;
        }
        return base + timeDifference;
    }

    /**
     * Updates the current baseline server time to be in sync with the Client's timeline.  Use with caution.
     * @param serverTime the current time in a serverside timeline, in milliseconds (epoch).
     */
    public static synchronized void setServerTime(final long serverTime) {
        TimeSource timeSource = source;
        if (timeSource == null) {
            throw new RuntimeException(
                    ServerClock.class.getName() + " has not been initialized via the seyTimeTrackingHelper() method");
        }
        // The base and the sync point are both updated under the class lock, so a reader never
        // sees one changed without the other.
        baseTime = serverTime;
        SessionConfig config = (SessionConfig) timeSource;
        synchronized (config) {
            config.syncElapsedRealtime = SystemClock.elapsedRealtime();
        }
    }

    public interface TimeSource {
    }

}
