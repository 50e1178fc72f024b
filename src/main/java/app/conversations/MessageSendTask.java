package app.conversations;

import com.gartabex.data.Conversation;
import com.gartabex.data.Message;
import com.gartabex.data.impl.ConversationImpl;
import com.gartabex.data.impl.MultiMediaMessageImpl;
import com.gartabex.util.JidUtil;

import java.util.HashMap;

import app.elretec.ImageLoaderWrapperImpl;
import app.messaging.XmppMessageWrapper;

/**
 * The send step of sendMessageToConversation: uploads a media message's media, then hands one
 * prepared message to the chat connection. It runs on the message executor, which is paused
 * while disconnected, so a message waits there until the connection is back. The wrapper
 * reports the result to the controller through onMessageSent or onSendMessageFailed.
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
        // A resend tapped while the first send still waits in the paused executor queues the
        // message a second time; once one copy has gone out (stored status no longer sending or
        // failed), the other is dropped.
        Message stored = this.manager.loadMessage(this.message.getId());
        if (stored != null && stored.getMessageStatus() != 2 && stored.getMessageStatus() != 3) {
            return;
        }
        // Media go up to the media server, encrypted, before the message naming them is sent.
        if (this.message instanceof MultiMediaMessageImpl && !((ImageLoaderWrapperImpl) this.manager.imageLoader)
                .uploadMessageMedia((MultiMediaMessageImpl) this.message, this.conversation.getId(),
                        this.conversation.getType() == 2 ? JidUtil.toGroupJid(this.conversation.getId())
                                : JidUtil.toJid(((ConversationImpl) this.conversation).getToContactMethod()),
                        this.manager.selfContactMethod.getAddress())) {
            this.manager.onSendMessageFailed(this.conversation, this.message, 1008);
            return;
        }
        if (this.manager.messageWrapper != null) {
            ((XmppMessageWrapper) this.manager.messageWrapper).sendMessage(this.conversation, this.message,
                    this.mediaProperties);
        }
    }
}
