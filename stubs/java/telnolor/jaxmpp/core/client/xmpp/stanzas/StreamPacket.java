// Stand-in for the XMPP client library's top-level stream element (telnolor.jaxmpp).
package telnolor.jaxmpp.core.client.xmpp.stanzas;

import telnolor.jaxmpp.core.client.xml.Element;
import telnolor.jaxmpp.core.client.xml.ElementWrapper;

public class StreamPacket extends ElementWrapper {

    public StreamPacket(Element element) {
        super(element);
    }
}
