package app.conversations;

import app.messaging2.ConversationListener;

/**
 * Tells a single listener that sending needs a phone number the persona does not have yet.
 */
public final class NeedsTptnNotifier implements Runnable {
    public final ConversationListener listener;

    public NeedsTptnNotifier(final ConversationListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        this.listener.onNeedsTptn();
    }
}
