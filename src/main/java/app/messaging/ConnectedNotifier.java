package app.messaging;

import com.gartabex.messaging.MessageWrapper;
import com.gartabex.util.LogHelper;

import java.util.Iterator;

public final class ConnectedNotifier implements Runnable {
    public final XmppMessageWrapper.LoggedInListener this$0;

    public ConnectedNotifier(XmppMessageWrapper.LoggedInListener loggedInListener) {
        this.this$0 = loggedInListener;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Listeners hear onConnected only while still connected and while a callback is pending.
        if (this.this$0.outer.isConnected() && this.this$0.outer.pendingCallback != null) {
            LogHelper.logDebug();
            Iterator it = this.this$0.outer.listeners.iterator();
            while (it.hasNext()) {
                ((MessageWrapper.SendListener) it.next()).onConnected();
            }
        }
        // Cleared either way, so a later run without a new pending callback notifies nobody.
        this.this$0.outer.pendingCallback = null;
    }
}
