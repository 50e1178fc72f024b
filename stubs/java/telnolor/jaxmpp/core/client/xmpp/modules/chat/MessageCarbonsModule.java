// Stand-in for the XMPP client library's XEP-0280 message carbons (telnolor.jaxmpp).
package telnolor.jaxmpp.core.client.xmpp.modules.chat;

import telnolor.jaxmpp.core.client.AsyncCallback;
import telnolor.jaxmpp.core.client.JID;
import telnolor.jaxmpp.core.client.SessionObject;
import telnolor.jaxmpp.core.client.UIDGenerator;
import telnolor.jaxmpp.core.client.criteria.Criteria;
import telnolor.jaxmpp.core.client.eventbus.EventHandler;
import telnolor.jaxmpp.core.client.eventbus.JaxmppEvent;
import telnolor.jaxmpp.core.client.exceptions.JaxmppException;
import telnolor.jaxmpp.core.client.xml.Element;
import telnolor.jaxmpp.core.client.xml.ElementFactory;
import telnolor.jaxmpp.core.client.xml.XMLException;
import telnolor.jaxmpp.core.client.xmpp.modules.AbstractStanzaModule;
import telnolor.jaxmpp.core.client.xmpp.stanzas.IQ;
import telnolor.jaxmpp.core.client.xmpp.stanzas.Message;
import telnolor.jaxmpp.core.client.xmpp.stanzas.StanzaType;

public class MessageCarbonsModule extends AbstractStanzaModule<Message> {

    public static final String XMLNS = "urn:xmpp:carbons:2";
    public static final String FORWARD_XMLNS = "urn:xmpp:forward:0";

    private static final Criteria CRIT = new Criteria() {
        @Override
        public Criteria add(Criteria criteria) {
            return this;
        }

        @Override
        public boolean match(Element element) throws XMLException {
            return "message".equals(element.getName()) && !element.getChildrenNS(XMLNS).isEmpty();
        }
    };

    public MessageCarbonsModule() throws JaxmppException {
    }

    public void enable(AsyncCallback callback) throws JaxmppException {
        write(carbonsIq("enable"), callback);
    }

    public void disable(AsyncCallback callback) throws JaxmppException {
        write(carbonsIq("disable"), callback);
    }

    private IQ carbonsIq(String action) throws JaxmppException {
        IQ iq = IQ.create();
        iq.setType(StanzaType.set);
        iq.setId(UIDGenerator.next());
        iq.addChild(ElementFactory.create(action, null, XMLNS));
        return iq;
    }

    @Override
    public Criteria getCriteria() {
        return CRIT;
    }

    @Override
    public String[] getFeatures() {
        return new String[]{XMLNS};
    }

    /** Takes the forwarded copy out of a received or sent carbon. */
    @Override
    public void process(Message message) throws JaxmppException {
        Element carbon = message.getChildrenNS(XMLNS).get(0);
        CarbonEventType type = "sent".equals(carbon.getName()) ? CarbonEventType.sent : CarbonEventType.received;
        Element forwarded = carbon.getChildrenNS("forwarded", FORWARD_XMLNS);
        if (forwarded == null || forwarded.getFirstChild("message") == null) {
            return;
        }
        Message copy = new Message(forwarded.getFirstChild("message"));
        JID peer = type == CarbonEventType.sent ? copy.getTo() : copy.getFrom();
        MessageModule messageModule = context.getModuleProvider().getModule(MessageModule.class);
        Chat chat = null;
        if (messageModule != null && peer != null) {
            chat = messageModule.getChatManager().getChat(peer.getBareJid());
            if (chat == null) {
                chat = messageModule.createChat(peer);
                if (copy.getThread() != null) {
                    chat.setThreadId(copy.getThread());
                }
            }
        }
        fireEvent(new CarbonReceivedHandler.CarbonReceivedEvent(context.getSessionObject(), type, copy, chat));
    }

    public enum CarbonEventType {
        received,
        sent
    }

    public interface CarbonReceivedHandler extends EventHandler {

        void onCarbonReceived(SessionObject sessionObject, CarbonEventType carbonType, Message message, Chat chat);

        class CarbonReceivedEvent extends JaxmppEvent<CarbonReceivedHandler> {

            private final CarbonEventType carbonType;
            private final Message message;
            private final Chat chat;

            public CarbonReceivedEvent(SessionObject sessionObject, CarbonEventType carbonType, Message message, Chat chat) {
                super(sessionObject);
                this.carbonType = carbonType;
                this.message = message;
                this.chat = chat;
            }

            @Override
            public void dispatch(CarbonReceivedHandler handler) {
                handler.onCarbonReceived(sessionObject, carbonType, message, chat);
            }
        }
    }
}
