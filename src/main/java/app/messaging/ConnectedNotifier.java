/*
 * Tells every send listener that the wrapper is connected, but only while it is connected and a
 * pending callback is set.
 */
package app.messaging;

import com.gartabex.messaging.MessageWrapper;
import com.gartabex.util.LogHelper;

import java.util.Iterator;

public final class ConnectedNotifier implements Runnable {
    public final XmppMessageWrapper.LoggedInListener listener;

    public ConnectedNotifier(XmppMessageWrapper.LoggedInListener loggedInListener) {
        this.listener = loggedInListener;
    }

    @Override // java.lang.Runnable
    public final void run() {
        if (this.listener.outer.isConnected() && this.listener.outer.pendingCallback != null) {
            LogHelper.logDebug();
            Iterator it = this.listener.outer.listeners.iterator();
            while (it.hasNext()) {
                ((MessageWrapper.SendListener) it.next()).onConnected();
            }
        }
        // Cleared whether or not listeners were told, so a later run stays silent until
        // pendingCallback is set again.
        this.listener.outer.pendingCallback = null;
    }
}
