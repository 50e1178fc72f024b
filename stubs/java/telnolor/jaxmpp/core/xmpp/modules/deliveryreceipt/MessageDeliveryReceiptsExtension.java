// Stand-in for the XMPP client library's XEP-0184 receipts extension (telnolor.jaxmpp): asks for
// a receipt on every message with a body, and turns a received receipt into ReceiptReceived.
package telnolor.jaxmpp.core.xmpp.modules.deliveryreceipt;

import telnolor.jaxmpp.core.client.Context;
import telnolor.jaxmpp.core.client.SessionObject;
import telnolor.jaxmpp.core.client.eventbus.EventHandler;
import telnolor.jaxmpp.core.client.eventbus.JaxmppEvent;
import telnolor.jaxmpp.core.client.exceptions.JaxmppException;
import telnolor.jaxmpp.core.client.xml.Element;
import telnolor.jaxmpp.core.client.xml.ElementFactory;
import telnolor.jaxmpp.core.client.xmpp.modules.chat.Chat;
import telnolor.jaxmpp.core.client.xmpp.modules.chat.MessageModuleExtension;
import telnolor.jaxmpp.core.client.xmpp.stanzas.Message;

public class MessageDeliveryReceiptsExtension implements MessageModuleExtension {

    public static final String XMLNS = "urn:xmpp:receipts";

    private final Context context;

    public MessageDeliveryReceiptsExtension(Context context) {
        this.context = context;
    }

    @Override
    public Message beforeMessageProcess(Message message, Chat chat) throws JaxmppException {
        Element received = message.getChildrenNS("received", XMLNS);
        if (received == null) {
            return message;
        }
        context.getEventBus().fire(new ReceiptReceivedHandler.ReceiptReceivedEvent(context.getSessionObject(), chat,
                message, received.getAttribute("id")));
        return null;
    }

    @Override
    public Message beforeSend(Message message) throws JaxmppException {
        if (message.getBody() != null && message.getChildrenNS(XMLNS).isEmpty()) {
            message.addChild(ElementFactory.create("request", null, XMLNS));
        }
        return message;
    }

    @Override
    public String[] getFeatures() {
        return new String[]{XMLNS};
    }

    public interface ReceiptReceivedHandler extends EventHandler {

        void onReceiptReceived(SessionObject sessionObject, Chat chat, Message message, String receiptId);

        class ReceiptReceivedEvent extends JaxmppEvent<ReceiptReceivedHandler> {

            private final Chat chat;
            private final Message message;
            private final String receiptId;

            public ReceiptReceivedEvent(SessionObject sessionObject, Chat chat, Message message, String receiptId) {
                super(sessionObject);
                this.chat = chat;
                this.message = message;
                this.receiptId = receiptId;
            }

            @Override
            public void dispatch(ReceiptReceivedHandler handler) {
                handler.onReceiptReceived(sessionObject, chat, message, receiptId);
            }
        }
    }
}
