/*
 * Wraps one listener's message-received callback, together with its conversation and message, in a
 * Runnable so the call can be run later with exactly these values.
 */
package app.conversations;

import com.gartabex.data.Conversation;
import com.gartabex.data.Message;

import app.messaging2.ConversationListener;

public final class MessageReceivedNotifier implements Runnable {
    public final Conversation conversation;
    public final ConversationListener listener;
    public final Message message;

    public MessageReceivedNotifier(final ConversationListener listener, final Conversation conversation, final Message message) {
        this.listener = listener;
        this.conversation = conversation;
        this.message = message;
    }

    @Override
    public final void run() {
        this.listener.onMessageReceived(this.conversation, this.message);
    }
}
