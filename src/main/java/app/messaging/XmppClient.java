package app.messaging;

import telnolor.jaxmpp.j2se.Jaxmpp;

/**
 * The app's XMPP client: the library's desktop client with the modules XmppMessageWrapper
 * registers on it.
 */
public class XmppClient extends Jaxmpp {
}
