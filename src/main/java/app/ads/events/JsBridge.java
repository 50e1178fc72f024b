/*
 * Exposes one JavaScript-callable method to a WebView and passes each action string, unchanged, to
 * the listener given at construction.
 */
package app.ads.events;

import android.webkit.JavascriptInterface;

public final class JsBridge {
    public ActionListener callback;

    public interface ActionListener {
        void onAction(String action);
    }

    public JsBridge(ActionListener actionListener) {
        this.callback = actionListener;
    }

    @JavascriptInterface
    public void performAction(String action) {
        this.callback.onAction(action);
    }
}
