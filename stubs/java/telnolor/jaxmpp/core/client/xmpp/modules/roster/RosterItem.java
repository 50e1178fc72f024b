// Stand-in for the XMPP client library's roster entry (telnolor.jaxmpp).
package telnolor.jaxmpp.core.client.xmpp.modules.roster;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import telnolor.jaxmpp.core.client.BareJID;

public class RosterItem {

    private final BareJID jid;
    private String name;
    private Subscription subscription = Subscription.none;
    private boolean ask;
    private final List<String> groups = new ArrayList<>();

    public RosterItem(BareJID jid) {
        this.jid = jid;
    }

    public BareJID getJid() {
        return jid;
    }

    public String getName() {
        return name;
    }

    public List<String> getGroups() {
        return groups;
    }

    public Subscription getSubscription() {
        return subscription;
    }

    public boolean isAsk() {
        return ask;
    }

    public void setAsk(boolean ask) {
        this.ask = ask;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setGroups(Collection<String> groups) {
        this.groups.clear();
        if (groups != null) {
            this.groups.addAll(groups);
        }
    }

    public void setSubscription(Subscription subscription) {
        this.subscription = subscription == null ? Subscription.none : subscription;
    }

    public enum Subscription {
        both(true, true),
        from(true, false),
        none(false, false),
        remove(false, false),
        to(false, true);

        private final boolean sFrom;
        private final boolean sTo;

        Subscription(boolean sFrom, boolean sTo) {
            this.sFrom = sFrom;
            this.sTo = sTo;
        }

        public boolean isFrom() {
            return sFrom;
        }

        public boolean isTo() {
            return sTo;
        }
    }
}
