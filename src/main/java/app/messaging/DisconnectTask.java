/*
 * Runnable that only calls the wrapper's disconnect, so a disconnect can be handed to any thread
 * or executor.
 */
package app.messaging;

public final class DisconnectTask implements Runnable {
    public final XmppMessageWrapper wrapper;

    public DisconnectTask(XmppMessageWrapper xmppMessageWrapper) {
        this.wrapper = xmppMessageWrapper;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.wrapper.disconnect();
    }
}
