package debug;

import com.gartabex.util.LogHelper;

/**
 * Logs the sizes views take during layout.
 */
public final class LayoutLogger {

    public static void logSize(String label, int width, int height) {
        LogHelper.logDebug();
    }
}
