/*
 * Wraps an iq stanza element, rejecting any other element name at construction, and exposes its
 * first query child.
 */
package telnolor.jaxmpp.core.client.xmpp.stanzas;

import java.util.List;

import telnolor.jaxmpp.core.client.exceptions.JaxmppException;
import telnolor.jaxmpp.core.client.xml.Element;
import telnolor.jaxmpp.core.client.xml.XMLException;

public class IQ
        extends Stanza {

    public IQ(Element element) throws XMLException {
        super(element);
        if (!"iq".equals(element.getName()))
            throw new RuntimeException("Wrong element name: " + element.getName());
    }

    public Element getQuery() throws XMLException {
        List<Element> q = this.getChildren("query");
        // Returns the first query child, or null when the list is null or empty; later query
        // children are ignored.
        return (q == null || q.size() <= 0) ? null : q.get(0);
    }

    public static final IQ create() throws JaxmppException {
        return Stanza.createIQ();
    }
}
