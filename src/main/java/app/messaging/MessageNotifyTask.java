/*
 * Tells every registered send listener of the owning XmppMessageWrapper that a message went out,
 * passing the message id, the chat's thread id, the message body and the addresses of the sent
 * stanza.
 */
package app.messaging;

import com.gartabex.messaging.MessageWrapper;
import com.gartabex.util.LogHelper;

import java.util.ArrayList;

import telnolor.jaxmpp.core.client.xmpp.modules.chat.Chat;
import telnolor.jaxmpp.core.client.xmpp.stanzas.Message;

public final class MessageNotifyTask extends XmppMessageWrapper.MessageTask {

    public final XmppMessageWrapper.MessageReceivedListener listener;

    public final Chat chat;

    public final Message sentMessage;

    @Override
    public final void run() {
        // A listener that throws is logged and skipped, so the rest in the list are still
        // notified.
        for (MessageWrapper.SendListener sendListener : (ArrayList<MessageWrapper.SendListener>) listener.owner.listeners) {
            try {
                sendListener.onMessageSent(message.getId(), chat.getThreadId(), message.getBody(), sentMessage.getAddresses());
            } catch (Exception e) {
                LogHelper.logError();
            }
        }
    }

    public MessageNotifyTask(XmppMessageWrapper.MessageReceivedListener listener,
                                    telnolor.jaxmpp.core.client.xmpp.stanzas.Message message,
                                    Chat chat,
                                    Message sentMessage) {
        // MessageTask is an inner class of XmppMessageWrapper, so its constructor needs an
        // enclosing instance; this qualified super call supplies listener.owner and hands message
        // to MessageTask.
        listener.owner.super(message);
        this.listener = listener;
        this.chat = chat;
        this.sentMessage = sentMessage;
    }

}
