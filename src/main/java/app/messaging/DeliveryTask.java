/*
 * Delivers a carbon-copied text message to every send listener, choosing the callback from the
 * carbon's address list. The constructor binds the inner message to the wrapper through the carbon
 * listener and keeps the second message as the carbon; run checks the carbon's addresses once for
 * each listener.
 */
package app.messaging;

import com.gartabex.messaging.MessageWrapper;
import com.gartabex.util.LogHelper;

import java.util.Iterator;

import telnolor.jaxmpp.core.client.xmpp.stanzas.Message;

public final class DeliveryTask extends XmppMessageWrapper.MessageTask {
    public final Message carbon;
    public final XmppMessageWrapper.CarbonReceivedListener listener;

    public DeliveryTask(XmppMessageWrapper.CarbonReceivedListener carbonReceivedListener, Message message, Message message2) {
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
                // A null or empty address list means a one-to-one message, reported with sender
                // and recipient bare JIDs; any addresses make it a group message that carries the
                // address list instead.
                if (this.carbon.getAddresses() == null || this.carbon.getAddresses().size() == 0) {
                    sendListener.onTextMessageReceived(this.message.getId(), this.message.getThread(), this.message.getBody(), this.message.getFrom().getBareJid().toString(), this.message.getTo().getBareJid().toString());
                } else {
                    sendListener.onGroupMessage(this.message.getId(), this.message.getThread(), this.message.getBody(), this.carbon.getAddresses());
                }
            } catch (Exception e) {
                LogHelper.logError();
            }
        }
    }
}
