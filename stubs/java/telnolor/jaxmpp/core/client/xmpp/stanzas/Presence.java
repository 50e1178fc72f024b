// Stand-in for the XMPP client library's presence stanza (telnolor.jaxmpp).
package telnolor.jaxmpp.core.client.xmpp.stanzas;

import telnolor.jaxmpp.core.client.exceptions.JaxmppException;
import telnolor.jaxmpp.core.client.xml.Element;
import telnolor.jaxmpp.core.client.xml.XMLException;

public class Presence extends Stanza {

    public Presence(Element element) throws XMLException {
        super(element);
        if (!"presence".equals(element.getName())) {
            throw new RuntimeException("Wrong element name: " + element.getName());
        }
    }

    public static Presence create() throws JaxmppException {
        return Stanza.createPresence();
    }

    public Integer getPriority() throws XMLException {
        String value = getChildValue("priority");
        return value == null ? 0 : Integer.valueOf(value);
    }

    public Show getShow() throws XMLException {
        if (getType() == StanzaType.unavailable) {
            return null;
        }
        String value = getChildValue("show");
        return value == null ? Show.online : Show.valueOf(value);
    }

    public String getStatus() throws XMLException {
        return getChildValue("status");
    }

    public void setPriority(Integer priority) throws XMLException {
        setChildValue("priority", priority == null ? null : priority.toString());
    }

    public void setStatus(String status) throws XMLException {
        setChildValue("status", status);
    }

    public enum Show {
        away,
        chat,
        dnd,
        online,
        xa
    }
}
