package app.conversations;

import com.gartabex.data.Conversation;
import com.gartabex.data.Message;

import app.messaging2.ConversationListener;

/**
 * Tells a single listener about a message that was not sent because its recipient is blocked.
 */
public final class MessageAddedNotifier implements Runnable {
    public final Conversation conversation;
    public final ConversationListener listener;
    public final Message message;

    public MessageAddedNotifier(final ConversationListener listener, final Conversation conversation, final Message message) {
        this.listener = listener;
        this.conversation = conversation;
        this.message = message;
    }

    @Override
    public final void run() {
        this.listener.onUserMessageBlocked(this.conversation, this.message);
    }
}
