// Stand-in for the XMPP client library's event base (telnolor.jaxmpp).
package telnolor.jaxmpp.core.client.eventbus;

import telnolor.jaxmpp.core.client.SessionObject;

public abstract class JaxmppEvent<H extends EventHandler> {

    protected final SessionObject sessionObject;

    protected JaxmppEvent(SessionObject sessionObject) {
        this.sessionObject = sessionObject;
    }

    public SessionObject getSessionObject() {
        return sessionObject;
    }

    public abstract void dispatch(H handler) throws Exception;
}
