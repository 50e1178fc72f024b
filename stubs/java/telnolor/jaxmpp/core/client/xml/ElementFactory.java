// Stand-in for the XMPP client library's element factory (telnolor.jaxmpp).
package telnolor.jaxmpp.core.client.xml;

public final class ElementFactory {

    private ElementFactory() {
    }

    public static Element create(String name) throws XMLException {
        return new DefaultElement(name);
    }

    public static Element create(String name, String value, String xmlns) throws XMLException {
        return new DefaultElement(name, value, xmlns);
    }

    /** A deep copy. */
    public static Element create(Element src) throws XMLException {
        DefaultElement copy = new DefaultElement(src.getName(), src.getValue(), null);
        for (java.util.Map.Entry<String, String> e : src.getAttributes().entrySet()) {
            copy.setAttribute(e.getKey(), e.getValue());
        }
        for (Element child : src.getChildren()) {
            copy.addChild(create(child));
        }
        return copy;
    }
}
