// Stand-in for the XMPP client library's XML element (telnolor.jaxmpp): the members the app calls.
package telnolor.jaxmpp.core.client.xml;

import java.util.List;
import java.util.Map;

public interface Element {

    Element addChild(Element child) throws XMLException;

    String getAsString() throws XMLException;

    String getAttribute(String name) throws XMLException;

    Map<String, String> getAttributes() throws XMLException;

    List<Element> getChildren() throws XMLException;

    List<Element> getChildren(String name) throws XMLException;

    /** The children in the namespace. */
    List<Element> getChildrenNS(String xmlns) throws XMLException;

    /** The first child of that name in the namespace, or null. */
    Element getChildrenNS(String name, String xmlns) throws XMLException;

    Element getFirstChild() throws XMLException;

    Element getFirstChild(String name) throws XMLException;

    String getName() throws XMLException;

    Element getParent() throws XMLException;

    String getValue() throws XMLException;

    String getXMLNS() throws XMLException;

    void removeAttribute(String name) throws XMLException;

    void removeChild(Element child) throws XMLException;

    void setAttribute(String name, String value) throws XMLException;

    void setParent(Element parent) throws XMLException;

    void setValue(String value) throws XMLException;

    void setXMLNS(String xmlns) throws XMLException;
}
