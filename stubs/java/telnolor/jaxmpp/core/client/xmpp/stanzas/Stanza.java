// Stand-in for the XMPP client library's stanza base (telnolor.jaxmpp).
package telnolor.jaxmpp.core.client.xmpp.stanzas;

import java.util.List;

import telnolor.jaxmpp.core.client.JID;
import telnolor.jaxmpp.core.client.XMPPException;
import telnolor.jaxmpp.core.client.exceptions.JaxmppException;
import telnolor.jaxmpp.core.client.xml.Element;
import telnolor.jaxmpp.core.client.xml.ElementFactory;
import telnolor.jaxmpp.core.client.xml.XMLException;

public abstract class Stanza extends StreamPacket {

    public static final String ERROR_XMLNS = "urn:ietf:params:xml:ns:xmpp-stanzas";

    protected Stanza(Element element) {
        super(element);
    }

    /** Wraps a received element in the stanza class of its name. */
    public static Stanza create(Element element) throws XMLException {
        if (element instanceof Stanza) {
            return (Stanza) element;
        }
        String name = element.getName();
        if ("message".equals(name)) {
            return new Message(element);
        } else if ("presence".equals(name)) {
            return new Presence(element);
        } else if ("iq".equals(name)) {
            return new IQ(element);
        }
        return new Stanza(element) {
        };
    }

    public static GameMessage createGameMessage() throws JaxmppException {
        return new GameMessage(ElementFactory.create("message"));
    }

    public static IQ createIQ() throws JaxmppException {
        return new IQ(ElementFactory.create("iq"));
    }

    public static Message createMessage() throws JaxmppException {
        return new Message(ElementFactory.create("message"));
    }

    public static Presence createPresence() throws JaxmppException {
        return new Presence(ElementFactory.create("presence"));
    }

    public XMPPException.ErrorCondition getErrorCondition() throws XMLException {
        List<Element> errors = getChildren("error");
        if (errors.isEmpty()) {
            return null;
        }
        for (Element child : errors.get(0).getChildren()) {
            if (ERROR_XMLNS.equals(child.getXMLNS()) && !"text".equals(child.getName())) {
                return XMPPException.ErrorCondition.getByElementName(child.getName());
            }
        }
        return null;
    }

    public JID getFrom() throws XMLException {
        return JID.jidInstance(getAttribute("from"));
    }

    public String getId() throws XMLException {
        return getAttribute("id");
    }

    public JID getTo() throws XMLException {
        return JID.jidInstance(getAttribute("to"));
    }

    public StanzaType getType() throws XMLException {
        return StanzaType.fromString(getAttribute("type"));
    }

    public void setFrom(JID jid) throws XMLException {
        setAttribute("from", jid == null ? null : jid.toString());
    }

    public void setId(String id) throws XMLException {
        setAttribute("id", id);
    }

    public void setTo(JID jid) throws XMLException {
        setAttribute("to", jid == null ? null : jid.toString());
    }

    public void setType(StanzaType type) throws XMLException {
        setAttribute("type", type == null ? null : type.name());
    }

    protected String getChildValue(String name) throws XMLException {
        Element child = getFirstChild(name);
        return child == null ? null : child.getValue();
    }

    protected void setChildValue(String name, String value) throws XMLException {
        Element child = getFirstChild(name);
        if (value == null) {
            if (child != null) {
                removeChild(child);
            }
            return;
        }
        if (child == null) {
            addChild(ElementFactory.create(name, value, null));
        } else {
            child.setValue(value);
        }
    }
}
