// Stand-in for the XMPP client library's module contract (telnolor.jaxmpp).
package telnolor.jaxmpp.core.client;

import telnolor.jaxmpp.core.client.criteria.Criteria;
import telnolor.jaxmpp.core.client.exceptions.JaxmppException;
import telnolor.jaxmpp.core.client.xml.Element;

public interface XmppModule {

    Criteria getCriteria();

    String[] getFeatures();

    void process(Element element) throws JaxmppException;
}
