/*
 * Delivers one incoming one-to-one media message to every registered send listener when run. The
 * constructor stores the chat and the media attributes; run walks the wrapper's listener list,
 * reached through the receiving listener's enclosing wrapper, and passes each listener the same
 * values.
 */
package app.messaging;

import com.gartabex.messaging.MessageWrapper;
import com.gartabex.util.LogHelper;

import java.util.Iterator;

import telnolor.jaxmpp.core.client.xmpp.modules.chat.Chat;
import telnolor.jaxmpp.core.client.xmpp.stanzas.Message;

public final class ChatDeliveryTask extends XmppMessageWrapper.MessageTask {
    public final Chat chat;
    public final String href;
    public final String mediaAssetType;
    public final String mediaKey;
    public final String mimeType;
    public final XmppMessageWrapper.MessageReceivedListener outer;
    public final String smsAsset;

    public ChatDeliveryTask(XmppMessageWrapper.MessageReceivedListener messageReceivedListener, Message message, Chat chat, String href, String smsAsset, String mimeType, String mediaAssetType, String mediaKey) {
        // MessageTask is an inner class of the wrapper, so this superclass call needs an enclosing
        // wrapper instance; the listener's outer wrapper supplies it, and the message becomes the
        // inherited message field.
        messageReceivedListener.outer.super(message);
        this.outer = messageReceivedListener;
        this.chat = chat;
        this.href = href;
        this.smsAsset = smsAsset;
        this.mimeType = mimeType;
        this.mediaAssetType = mediaAssetType;
        this.mediaKey = mediaKey;
    }

    @Override // app.messaging.XmppMessageWrapper.MessageTask
    public final void run() {
        Iterator it = this.outer.outer.listeners.iterator();
        while (it.hasNext()) {
            MessageWrapper.SendListener sendListener = (MessageWrapper.SendListener) it.next();
            try {
                // The message's own thread is used when present, otherwise the chat's thread id;
                // an exception while building the arguments or inside the listener is logged, and
                // the loop goes on to the next listener.
                sendListener.onMultiMediaMessageReceived(this.message.getId(), (this.message == null || this.message.getThread() == null) ? this.chat.getThreadId() : this.message.getThread(), this.message.getBody(), this.message.getFrom().getBareJid().toString(), this.message.getTo().getBareJid().toString(), this.href, this.smsAsset, this.mimeType, this.mediaAssetType, this.mediaKey);
            } catch (Exception e) {
                LogHelper.logError();
            }
        }
    }
}
