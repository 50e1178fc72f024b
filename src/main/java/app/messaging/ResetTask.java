package app.messaging;

import java.util.TimerTask;

/**
 * Timer task that clears the pending reconnect, then logs in again with the stored bare JID and
 * this password.
 */
public final class ResetTask extends TimerTask {
    public final XmppMessageWrapper wrapper;
    public final String password;

    public ResetTask(XmppMessageWrapper xmppMessageWrapper, String password) {
        this.wrapper = xmppMessageWrapper;
        this.password = password;
    }

    @Override // java.util.TimerTask, java.lang.Runnable
    public final void run() {
        // reconnectTask is cleared under timerLock before login starts.
        synchronized (this.wrapper.timerLock) {
            this.wrapper.reconnectTask = null;
        }
        XmppMessageWrapper xmppMessageWrapper = this.wrapper;
        xmppMessageWrapper.login(xmppMessageWrapper.userBareJid, this.password);
    }
}
