package app.conversations;

import com.gartabex.data.Conversation;
import com.gartabex.data.Message;

import app.messaging2.ConversationListener;

/**
 * Tells a single listener that an outgoing message was added to its conversation and is being
 * sent.
 */
public final class MessageSendingNotifier implements Runnable {
    public final Conversation conversation;
    public final ConversationListener listener;
    public final Message message;

    public MessageSendingNotifier(final ConversationListener listener, final Conversation conversation, final Message message) {
        this.listener = listener;
        this.conversation = conversation;
        this.message = message;
    }

    @Override
    public final void run() {
        this.listener.onMessageUpdated(this.conversation, this.message);
    }
}
