// Stand-in for the XMPP client library's client context (telnolor.jaxmpp): what modules reach.
package telnolor.jaxmpp.core.client;

import telnolor.jaxmpp.core.client.eventbus.EventBus;

public interface Context {

    EventBus getEventBus();

    ModuleProvider getModuleProvider();

    SessionObject getSessionObject();

    PacketWriter getWriter();
}
