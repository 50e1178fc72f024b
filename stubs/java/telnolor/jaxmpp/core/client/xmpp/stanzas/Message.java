// Stand-in for the XMPP client library's message stanza (telnolor.jaxmpp), with the app's
// extras: the media child and the XEP-0033 addresses of a group message.
package telnolor.jaxmpp.core.client.xmpp.stanzas;

import java.util.ArrayList;
import java.util.List;

import telnolor.jaxmpp.core.client.exceptions.JaxmppException;
import telnolor.jaxmpp.core.client.xml.Element;
import telnolor.jaxmpp.core.client.xml.XMLException;

public class Message extends Stanza {

    public static final String ADDRESSES_XMLNS = "http://jabber.org/protocol/address";

    public Message(Element element) throws XMLException {
        super(element);
        if (!"message".equals(element.getName())) {
            throw new RuntimeException("Wrong element name: " + element.getName());
        }
    }

    public static Message create() throws JaxmppException {
        return Stanza.createMessage();
    }

    /**
     * The JIDs of the addresses child, empty when there is none. The original sender (type
     * "ofrom", added by the server) comes first.
     */
    public List<String> getAddresses() throws XMLException {
        List<String> result = new ArrayList<>();
        Element addresses = getChildrenNS("addresses", ADDRESSES_XMLNS);
        if (addresses != null) {
            for (Element address : addresses.getChildren("address")) {
                if (address.getAttribute("jid") != null) {
                    if ("ofrom".equals(address.getAttribute("type"))) {
                        result.add(0, address.getAttribute("jid"));
                    } else {
                        result.add(address.getAttribute("jid"));
                    }
                }
            }
        }
        return result;
    }

    public String getBody() throws XMLException {
        return getChildValue("body");
    }

    public Element getMedia() throws XMLException {
        return getFirstChild("media");
    }

    public String getSubject() throws XMLException {
        return getChildValue("subject");
    }

    public String getThread() throws XMLException {
        return getChildValue("thread");
    }

    public void setBody(String body) throws XMLException {
        setChildValue("body", body);
    }

    public void setSubject(String subject) throws XMLException {
        setChildValue("subject", subject);
    }

    public void setThread(String thread) throws XMLException {
        setChildValue("thread", thread);
    }
}
