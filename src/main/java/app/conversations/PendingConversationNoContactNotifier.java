package app.conversations;

import app.messaging2.ConversationListener;

/**
 * Tells a single listener that a conversation waiting for the persona's phone number was opened
 * while the persona still has none.
 */
public final class PendingConversationNoContactNotifier implements Runnable {
    public final ConversationListener listener;

    public PendingConversationNoContactNotifier(final ConversationListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        this.listener.onNeedsTptn();
    }
}
