/*
 * Wraps one listener's message-updated callback, together with its conversation and message, in a
 * Runnable so the call can be run later with exactly these values.
 */
package app.conversations;

import com.gartabex.data.Conversation;
import com.gartabex.data.Message;

import app.messaging2.ConversationListener;

public final class MessageUpdatedNotifier implements Runnable {
    public final Conversation conversation;
    public final ConversationListener listener;
    public final Message message;

    public MessageUpdatedNotifier(final ConversationListener listener, final Conversation conversation, final Message message) {
        this.listener = listener;
        this.conversation = conversation;
        this.message = message;
    }

    @Override
    public final void run() {
        this.listener.onMessageUpdated(this.conversation, this.message);
    }
}
