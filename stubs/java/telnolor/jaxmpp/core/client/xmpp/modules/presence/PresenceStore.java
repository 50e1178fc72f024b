// Stand-in for the XMPP client library's presence store (telnolor.jaxmpp): last presence per JID.
package telnolor.jaxmpp.core.client.xmpp.modules.presence;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import telnolor.jaxmpp.core.client.BareJID;
import telnolor.jaxmpp.core.client.xml.XMLException;
import telnolor.jaxmpp.core.client.xmpp.stanzas.Presence;

public abstract class PresenceStore {

    private final Map<BareJID, Presence> presences = new ConcurrentHashMap<>();

    public Presence getBestPresence(BareJID jid) throws XMLException {
        return jid == null ? null : presences.get(jid);
    }

    public void clear() {
        presences.clear();
    }

    public void update(Presence presence) throws XMLException {
        if (presence.getFrom() != null) {
            presences.put(presence.getFrom().getBareJid(), presence);
        }
    }
}
