// Stand-in for the XMPP client library's roster store (telnolor.jaxmpp): adding or removing an
// item goes to the server, which pushes the change back.
package telnolor.jaxmpp.core.client.xmpp.modules.roster;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import telnolor.jaxmpp.core.client.BareJID;
import telnolor.jaxmpp.core.client.exceptions.JaxmppException;

public abstract class RosterStore {

    private final Map<BareJID, RosterItem> items = new ConcurrentHashMap<>();
    RosterModule module;

    public void add(BareJID jid, String name, Collection<String> groups) throws JaxmppException {
        if (module == null) {
            throw new JaxmppException("Roster store is not bound to a roster module");
        }
        module.sendItem(jid, name, groups, false);
    }

    public void remove(BareJID jid) throws JaxmppException {
        if (module == null) {
            throw new JaxmppException("Roster store is not bound to a roster module");
        }
        module.sendItem(jid, null, null, true);
    }

    public RosterItem get(BareJID jid) {
        return jid == null ? null : items.get(jid);
    }

    public List<RosterItem> getAll() {
        return new ArrayList<>(items.values());
    }

    public int getCount() {
        return items.size();
    }

    public void clear() {
        items.clear();
    }

    void put(RosterItem item) {
        items.put(item.getJid(), item);
    }

    RosterItem removeItem(BareJID jid) {
        return items.remove(jid);
    }
}
