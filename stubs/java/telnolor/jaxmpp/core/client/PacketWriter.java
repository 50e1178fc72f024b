// Stand-in for the XMPP client library's stanza writer (telnolor.jaxmpp).
package telnolor.jaxmpp.core.client;

import telnolor.jaxmpp.core.client.exceptions.JaxmppException;
import telnolor.jaxmpp.core.client.xml.Element;

public interface PacketWriter {

    void write(Element stanza) throws JaxmppException;

    void write(Element stanza, AsyncCallback callback) throws JaxmppException;
}
