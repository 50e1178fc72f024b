/*
 * Wraps one listener's send-success callback, together with the conversation, the sent message and
 * a map, in a Runnable so the call can be run later.
 */
package app.conversations;

import com.gartabex.data.Conversation;
import com.gartabex.data.impl.MessageImpl;

import java.util.HashMap;

import app.messaging2.ConversationListener;

public final class MessageSendSuccessNotifier implements Runnable {
    public final Conversation conversation;
    public final ConversationListener listener;
    public final MessageImpl message;
    public final HashMap map;

    public MessageSendSuccessNotifier(final ConversationListener listener, final Conversation conversation, final MessageImpl message, final HashMap map) {
        this.listener = listener;
        this.conversation = conversation;
        this.message = message;
        this.map = map;
    }

    @Override
    public final void run() {
        // The map is passed by reference, so any change made to it before the task runs is what
        // the listener sees.
        this.listener.onSendMessageSuccess(this.conversation, this.message, this.map);
    }
}
