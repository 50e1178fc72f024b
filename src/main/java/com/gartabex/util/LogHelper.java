package com.gartabex.util;

import ads.AdsLogSink;
import app.ads4.AppInfo;

import java.util.Objects;

/**
 * A static logging utility. {@link #sink} has to be set before any of the logging methods is called.
 */
public final class LogHelper {

    /**
     * Must be set before any log call, or every log method throws. It must also be an AdsLogSink.
     */
    public static LogSink sink;

    /**
     * Asserts that the sink is set.
     *
     * @throws UnsupportedOperationException when {@link #sink} is not set.
     */
    public static void checkInitialized() throws UnsupportedOperationException {
        if (sink == null) {
            throw new UnsupportedOperationException("Logger needs to be initialized");
        }
    }

    /**
     * Debug level logging entry point.
     */
    public static void logDebug() {
        // Checked first so an unset sink raises UnsupportedOperationException rather than a
        // NullPointerException or ClassCastException.
        checkInitialized();
        // The cast throws ClassCastException for any LogSink that is not an AdsLogSink.
        Objects.requireNonNull((AdsLogSink) sink);
        String tag = AppInfo.appName;
    }

    /**
     * Info level logging entry point.
     */
    public static void logInfo() {
        checkInitialized();
        Objects.requireNonNull((AdsLogSink) sink);
        String tag = AppInfo.appName;
    }

    /**
     * Error level logging entry point.
     */
    public static void logError() {
        checkInitialized();
        Objects.requireNonNull((AdsLogSink) sink);
        String tag = AppInfo.appName;
    }

    /* Other level names callers use; they take the same path. */

    public static void debug() {
        logDebug();
    }

    public static void extraDebug() {
        logDebug();
    }

    public static void logWarning() {
        logInfo();
    }

    public static void warn() {
        logInfo();
    }

    public static void error() {
        logError();
    }

    public static void check() {
        checkInitialized();
    }

    /**
     * Marker interface for the log sink.
     */
    public interface LogSink {
    }
}
