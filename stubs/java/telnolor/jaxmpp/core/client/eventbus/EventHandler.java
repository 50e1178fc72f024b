// Stand-in for the XMPP client library's event handler marker (telnolor.jaxmpp).
package telnolor.jaxmpp.core.client.eventbus;

public interface EventHandler {
}
