// Stand-in for the XMPP client library's name/namespace matcher (telnolor.jaxmpp).
package telnolor.jaxmpp.core.client.criteria;

import telnolor.jaxmpp.core.client.xml.Element;
import telnolor.jaxmpp.core.client.xml.XMLException;

public class ElementCriteria implements Criteria {

    private final String name;
    private final String xmlns;
    private Criteria next;

    public ElementCriteria(String name, String xmlns) {
        this.name = name;
        this.xmlns = xmlns;
    }

    public static ElementCriteria name(String name) {
        return new ElementCriteria(name, null);
    }

    public static ElementCriteria name(String name, String xmlns) {
        return new ElementCriteria(name, xmlns);
    }

    @Override
    public Criteria add(Criteria criteria) {
        this.next = criteria;
        return this;
    }

    /** Matches this element; a criteria added after it must match one of its children. */
    @Override
    public boolean match(Element element) throws XMLException {
        if (name != null && !name.equals(element.getName())) {
            return false;
        }
        if (xmlns != null && !xmlns.equals(element.getXMLNS())) {
            return false;
        }
        if (next == null) {
            return true;
        }
        for (Element child : element.getChildren()) {
            if (next.match(child)) {
                return true;
            }
        }
        return false;
    }
}
