/*
 * Receives each log callback from the IronSource mediation SDK and answers it with a bare
 * LogHelper.logDebug call; the tag, message and level go nowhere.
 */
package app.ads4;

import com.ironsource.mediationsdk.logger.IronSourceLogger;
import com.ironsource.mediationsdk.logger.LogListener;
import com.gartabex.util.LogHelper;

import java.util.Objects;

public final class IronSourceLogListener implements LogListener {
    @Override
    public final void onLog(IronSourceLogger.IronSourceTag tag, String message, int logLevel) {
        Objects.toString(tag);
        LogHelper.logDebug();
    }
}
