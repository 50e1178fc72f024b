/*
 * Delivers a carbon-copied media message to every send listener, reading the media details from
 * the message's media element. The constructor binds the inner message to the wrapper through the
 * carbon listener and keeps the second message as the carbon; run picks a one-to-one or a group
 * callback from the carbon's addresses for each listener.
 */
package app.messaging;

import com.gartabex.messaging.MessageWrapper;
import com.gartabex.util.LogHelper;

import java.util.Iterator;

import telnolor.jaxmpp.core.client.xmpp.stanzas.Message;

public final class SmsDeliveryTask extends XmppMessageWrapper.MessageTask {
    public final Message carbon;
    public final XmppMessageWrapper.CarbonReceivedListener listener;

    public SmsDeliveryTask(XmppMessageWrapper.CarbonReceivedListener carbonReceivedListener, Message message, Message message2) {
        carbonReceivedListener.outer.super(message);
        this.listener = carbonReceivedListener;
        this.carbon = message2;
    }

    @Override // app.messaging.XmppMessageWrapper.MessageTask
    public final void run() {
        Iterator it = this.listener.outer.listeners.iterator();
        while (it.hasNext()) {
            MessageWrapper.SendListener sendListener = (MessageWrapper.SendListener) it.next();
            try {
                // With no addresses, delivery is one-to-one, with sender and recipient bare JIDs
                // plus the href, smsAsset, mime-type, mediaAssetType and mediaKey attributes.
                if (this.carbon.getAddresses() == null || this.carbon.getAddresses().size() == 0) {
                    sendListener.onMultiMediaMessageReceived(this.message.getId(), this.message.getThread(), this.message.getBody(), this.message.getFrom().getBareJid().toString(), this.message.getTo().getBareJid().toString(), this.message.getMedia().getAttribute("href"), this.message.getMedia().getAttribute("smsAsset"), this.message.getMedia().getAttribute("mime-type"), this.message.getMedia().getAttribute("mediaAssetType"), this.message.getMedia().getAttribute("mediaKey"));
                } else {
                    // With addresses, the group callback gets the address list in place of sender
                    // and recipient, and no smsAsset argument.
                    String href = this.message.getMedia().getAttribute("href");
                    this.message.getMedia().getAttribute("smsAsset");
                    sendListener.onGroupMediaMessage(this.message.getId(), this.message.getThread(), this.message.getBody(), this.carbon.getAddresses(), href, this.message.getMedia().getAttribute("mime-type"), this.message.getMedia().getAttribute("mediaAssetType"), this.message.getMedia().getAttribute("mediaKey"));
                }
            } catch (Exception e) {
                // Any exception while reading the message or inside the callback is logged, and
                // the next listener is still called.
                LogHelper.logError();
            }
        }
    }
}
