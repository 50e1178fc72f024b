package app.conversations;

import app.messaging2.ConversationListener;

/**
 * Tells a single listener that a conversation waiting for the persona's phone number was opened
 * once the number was there.
 */
public final class PendingConversationNotifier implements Runnable {
    public final ConversationListener listener;

    public PendingConversationNotifier(final ConversationListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        this.listener.onTptnSuccessfullyAllocated();
    }
}
