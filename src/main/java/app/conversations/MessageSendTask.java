package app.conversations;

import com.gartabex.data.Conversation;
import com.gartabex.data.Message;

import java.util.HashMap;

import app.messaging.XmppMessageWrapper;

/**
 * The send step of sendMessageToConversation: hands one prepared message to the chat
 * connection. It runs on the message executor, which is paused while disconnected, so a message
 * waits there until the connection is back. The wrapper reports the result to the controller
 * through onMessageSent or onSendMessageFailed.
 */
public final class MessageSendTask implements Runnable {
    public final ConversationController manager;
    public final Conversation conversation;
    public final Message message;
    public final HashMap<String, String> mediaProperties;

    public MessageSendTask(ConversationController manager, Conversation conversation, Message message,
            HashMap<String, String> mediaProperties) {
        this.manager = manager;
        this.conversation = conversation;
        this.message = message;
        this.mediaProperties = mediaProperties;
    }

    @Override
    public final void run() {
        if (this.manager.messageWrapper != null) {
            ((XmppMessageWrapper) this.manager.messageWrapper).sendMessage(this.conversation, this.message,
                    this.mediaProperties);
        }
    }
}
