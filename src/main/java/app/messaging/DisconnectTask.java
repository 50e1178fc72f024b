package app.messaging;

/**
 * Runs the wrapper's disconnect() on whatever thread executes this task.
 */
public final class DisconnectTask implements Runnable {
    public final XmppMessageWrapper this$0;

    public DisconnectTask(XmppMessageWrapper xmppMessageWrapper) {
        this.this$0 = xmppMessageWrapper;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.this$0.disconnect();
    }
}
