package app.conversations;

import com.gartabex.data.Conversation;

import app.messaging2.ConversationListener;

/**
 * Tells a single listener that the given conversation was opened.
 */
public final class ConversationOpenedNotifier implements Runnable {
    public final Conversation conversation;
    public final ConversationListener listener;

    public ConversationOpenedNotifier(final ConversationListener listener, final Conversation conversation) {
        this.listener = listener;
        this.conversation = conversation;
    }

    @Override
    public final void run() {
        this.listener.onConversationOpened(this.conversation);
    }
}
