// Stand-in for the XMPP client library's stanza matcher (telnolor.jaxmpp).
package telnolor.jaxmpp.core.client.criteria;

import telnolor.jaxmpp.core.client.xml.Element;
import telnolor.jaxmpp.core.client.xml.XMLException;

public interface Criteria {

    Criteria add(Criteria criteria);

    boolean match(Element element) throws XMLException;
}
