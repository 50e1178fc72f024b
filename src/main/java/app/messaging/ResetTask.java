package app.messaging;

import java.util.TimerTask;

/**
 * Timer task that clears the pending reconnect, then logs in again with the stored bare JID and
 * this resource.
 */
public final class ResetTask extends TimerTask {
    public final XmppMessageWrapper this$0;
    public final String resource;

    public ResetTask(XmppMessageWrapper xmppMessageWrapper, String str) {
        this.this$0 = xmppMessageWrapper;
        this.resource = str;
    }

    @Override // java.util.TimerTask, java.lang.Runnable
    public final void run() {
        // reconnectTask is cleared under timerLock before login starts.
        synchronized (this.this$0.timerLock) {
            this.this$0.reconnectTask = null;
        }
        XmppMessageWrapper xmppMessageWrapper = this.this$0;
        xmppMessageWrapper.login(xmppMessageWrapper.userBareJid, this.resource);
    }
}
