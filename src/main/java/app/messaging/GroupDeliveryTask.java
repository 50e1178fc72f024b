/*
 * Delivers one incoming group media message to every send listener when run. The constructor binds
 * the message to the wrapper through the receiving listener and keeps the group message plus the
 * media attributes; run combines the message's id, thread and body with the group message's
 * address list and those attributes.
 */
package app.messaging;

import com.gartabex.messaging.MessageWrapper;
import com.gartabex.util.LogHelper;

import java.util.Iterator;

import telnolor.jaxmpp.core.client.xmpp.stanzas.Message;

public final class GroupDeliveryTask extends XmppMessageWrapper.MessageTask {
    public final Message groupMessage;
    public final String href;
    public final String mediaAssetType;
    public final String mediaKey;
    public final String mimeType;
    public final XmppMessageWrapper.MessageReceivedListener outer;
    public final String smsAsset;

    public GroupDeliveryTask(XmppMessageWrapper.MessageReceivedListener messageReceivedListener, Message message, Message groupMessage, String href, String smsAsset, String mimeType, String mediaAssetType, String mediaKey) {
        messageReceivedListener.outer.super(message);
        this.outer = messageReceivedListener;
        this.groupMessage = groupMessage;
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
            // Each listener is called in its own try block, so an exception from one is logged and
            // the others are still called.
            try {
                sendListener.onGroupMediaMessage(this.message.getId(), this.message.getThread(), this.message.getBody(), this.groupMessage.getAddresses(), this.href, this.mimeType, this.mediaAssetType, this.mediaKey);
            } catch (Exception e) {
                LogHelper.logError();
            }
        }
    }
}
