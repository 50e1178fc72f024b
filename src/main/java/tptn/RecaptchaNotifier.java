/*
 * Runnable that asks each listener registered on the manager when it runs to show recaptcha, and
 * logs once per listener. The message is always null, since the constructor shown sets it so.
 */
package tptn;

import app.locale.LocaleFetchListener;
import com.gartabex.util.LogHelper;

public final class RecaptchaNotifier implements Runnable {
    public final TptnManager manager;
    public final String message;

    @Override
    public void run() {
        for (LocaleFetchListener listener : manager.listeners) {
            LogHelper.logDebug();
            listener.onRecaptchaValidationRequired(this.message);
        }
    }

    public RecaptchaNotifier(TptnManager manager) {
        this.manager = manager;
        this.message = null;
    }
}
