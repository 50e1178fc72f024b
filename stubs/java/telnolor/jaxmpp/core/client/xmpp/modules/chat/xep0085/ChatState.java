// Stand-in for the XMPP client library's XEP-0085 chat states (telnolor.jaxmpp).
package telnolor.jaxmpp.core.client.xmpp.modules.chat.xep0085;

import telnolor.jaxmpp.core.client.xml.Element;
import telnolor.jaxmpp.core.client.xml.XMLException;

public enum ChatState {
    active,
    composing,
    gone,
    inactive,
    paused;

    public static final String XMLNS = "http://jabber.org/protocol/chatstates";

    public static ChatState fromElement(Element element) throws XMLException {
        if (element == null || !XMLNS.equals(element.getXMLNS())) {
            return null;
        }
        try {
            return valueOf(element.getName());
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
