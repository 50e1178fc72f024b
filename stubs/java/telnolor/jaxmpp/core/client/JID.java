// Stand-in for the XMPP client library's full JID (telnolor.jaxmpp): local@domain/resource.
package telnolor.jaxmpp.core.client;

public class JID implements Comparable<JID> {

    private final BareJID bareJid;
    private final String resource;

    protected JID(BareJID bareJid, String resource) {
        this.bareJid = bareJid;
        this.resource = resource;
    }

    public static JID jidInstance(String jid) {
        if (jid == null) {
            return null;
        }
        int slash = jid.indexOf('/');
        return new JID(BareJID.bareJIDInstance(jid), slash >= 0 ? jid.substring(slash + 1) : null);
    }

    public static JID jidInstance(BareJID bareJid) {
        return bareJid == null ? null : new JID(bareJid, null);
    }

    public static JID jidInstance(BareJID bareJid, String resource) {
        return new JID(bareJid, resource);
    }

    public static JID jidInstance(String localpart, String domain) {
        return new JID(BareJID.bareJIDInstance(localpart, domain), null);
    }

    public BareJID getBareJid() {
        return bareJid;
    }

    public String getLocalpart() {
        return bareJid.getLocalpart();
    }

    public String getDomain() {
        return bareJid.getDomain();
    }

    public String getResource() {
        return resource;
    }

    @Override
    public int compareTo(JID o) {
        return toString().compareTo(o.toString());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof JID && toString().equalsIgnoreCase(o.toString());
    }

    @Override
    public int hashCode() {
        return toString().toLowerCase().hashCode();
    }

    @Override
    public String toString() {
        return resource == null ? bareJid.toString() : bareJid + "/" + resource;
    }
}
