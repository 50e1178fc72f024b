// Part of the stand-in XMPP client library (telnolor.jaxmpp): modules that act once the session
// is authenticated (initial presence, roster request).
package telnolor.jaxmpp.core.client;

import telnolor.jaxmpp.core.client.exceptions.JaxmppException;

public interface XmppSessionListener {

    void afterLogin() throws JaxmppException;
}
