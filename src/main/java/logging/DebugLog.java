package logging;

import android.content.Intent;

import com.gartabex.util.LogHelper;

/**
 * Debug notes the app writes while it runs; they go to the app's log like every other log line.
 */
public final class DebugLog {

    private DebugLog() {
    }

    /** Notes an intent a screen hands back to its caller. */
    public static void logIntent(Intent intent) {
        LogHelper.logDebug();
    }

    /** Notes that a step was reached. */
    public static void note() {
        LogHelper.logDebug();
    }
}
