/*
 * Passes one incoming text message to every registered send listener, using the chat's thread id
 * as the thread. The constructor binds the message to the wrapper through the receiving listener;
 * run loops over the wrapper's listeners, logging each listener's failure so the remaining
 * listeners still get the message.
 */
package app.messaging;

import com.gartabex.messaging.MessageWrapper;
import com.gartabex.util.LogHelper;

import java.util.Iterator;

import telnolor.jaxmpp.core.client.xmpp.modules.chat.Chat;
import telnolor.jaxmpp.core.client.xmpp.stanzas.Message;

public final class ChatThreadNotifier extends XmppMessageWrapper.MessageTask {
    public final Chat chat;
    public final XmppMessageWrapper.MessageReceivedListener outer;

    public ChatThreadNotifier(XmppMessageWrapper.MessageReceivedListener messageReceivedListener, Message message, Chat chat) {
        messageReceivedListener.outer.super(message);
        this.outer = messageReceivedListener;
        this.chat = chat;
    }

    @Override // app.messaging.XmppMessageWrapper.MessageTask
    public final void run() {
        Iterator it = this.outer.outer.listeners.iterator();
        while (it.hasNext()) {
            try {
                ((MessageWrapper.SendListener) it.next()).onTextMessageReceived(this.message.getId(), this.chat.getThreadId(), this.message.getBody(), this.message.getFrom().getBareJid().toString(), this.message.getTo().getBareJid().toString());
            } catch (Exception e) {
                LogHelper.logError();
            }
        }
    }
}
