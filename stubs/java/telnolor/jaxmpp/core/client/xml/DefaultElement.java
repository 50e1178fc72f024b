// Stand-in for the XMPP client library's element implementation (telnolor.jaxmpp).
package telnolor.jaxmpp.core.client.xml;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DefaultElement implements Element {

    private final String name;
    private final Map<String, String> attributes = new LinkedHashMap<>();
    private final List<Element> children = new ArrayList<>();
    private String value;
    private Element parent;

    public DefaultElement(String name) {
        this(name, null, null);
    }

    public DefaultElement(String name, String value, String xmlns) {
        this.name = name;
        this.value = value;
        if (xmlns != null) {
            attributes.put("xmlns", xmlns);
        }
    }

    @Override
    public Element addChild(Element child) throws XMLException {
        children.add(child);
        child.setParent(this);
        return child;
    }

    @Override
    public String getAsString() throws XMLException {
        StringBuilder sb = new StringBuilder();
        XmlCodec.write(this, sb);
        return sb.toString();
    }

    @Override
    public String getAttribute(String attName) {
        return attributes.get(attName);
    }

    @Override
    public Map<String, String> getAttributes() {
        return new LinkedHashMap<>(attributes);
    }

    @Override
    public List<Element> getChildren() {
        return new ArrayList<>(children);
    }

    @Override
    public List<Element> getChildren(String childName) throws XMLException {
        List<Element> result = new ArrayList<>();
        for (Element child : children) {
            if (childName.equals(child.getName())) {
                result.add(child);
            }
        }
        return result;
    }

    @Override
    public List<Element> getChildrenNS(String xmlns) throws XMLException {
        List<Element> result = new ArrayList<>();
        for (Element child : children) {
            if (xmlns.equals(child.getXMLNS())) {
                result.add(child);
            }
        }
        return result;
    }

    @Override
    public Element getChildrenNS(String childName, String xmlns) throws XMLException {
        for (Element child : children) {
            if (childName.equals(child.getName()) && xmlns.equals(child.getXMLNS())) {
                return child;
            }
        }
        return null;
    }

    @Override
    public Element getFirstChild() {
        return children.isEmpty() ? null : children.get(0);
    }

    @Override
    public Element getFirstChild(String childName) throws XMLException {
        List<Element> list = getChildren(childName);
        return list.isEmpty() ? null : list.get(0);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Element getParent() {
        return parent;
    }

    @Override
    public String getValue() {
        return value;
    }

    /** The element's own namespace, else the one it inherits from its parent. */
    @Override
    public String getXMLNS() throws XMLException {
        String xmlns = attributes.get("xmlns");
        if (xmlns == null && parent != null) {
            return parent.getXMLNS();
        }
        return xmlns;
    }

    @Override
    public void removeAttribute(String attName) {
        attributes.remove(attName);
    }

    @Override
    public void removeChild(Element child) {
        children.remove(child);
    }

    @Override
    public void setAttribute(String attName, String attValue) {
        if (attValue == null) {
            attributes.remove(attName);
        } else {
            attributes.put(attName, attValue);
        }
    }

    @Override
    public void setParent(Element parent) {
        this.parent = parent;
    }

    @Override
    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public void setXMLNS(String xmlns) {
        setAttribute("xmlns", xmlns);
    }

    @Override
    public String toString() {
        try {
            return getAsString();
        } catch (XMLException e) {
            return name;
        }
    }
}
