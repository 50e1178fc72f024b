// Stand-in for the XMPP client library's bare JID (telnolor.jaxmpp): local@domain.
package telnolor.jaxmpp.core.client;

public class BareJID implements Comparable<BareJID> {

    private final String localpart;
    private final String domain;

    protected BareJID(String localpart, String domain) {
        this.localpart = localpart;
        this.domain = domain == null ? null : domain.toLowerCase();
    }

    public static BareJID bareJIDInstance(String jid) {
        if (jid == null) {
            return null;
        }
        int slash = jid.indexOf('/');
        String bare = slash >= 0 ? jid.substring(0, slash) : jid;
        int at = bare.indexOf('@');
        if (at < 0) {
            return new BareJID(null, bare);
        }
        return new BareJID(bare.substring(0, at), bare.substring(at + 1));
    }

    public static BareJID bareJIDInstance(String localpart, String domain) {
        return new BareJID(localpart, domain);
    }

    public String getLocalpart() {
        return localpart;
    }

    public String getDomain() {
        return domain;
    }

    @Override
    public int compareTo(BareJID o) {
        return toString().compareTo(o.toString());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BareJID && toString().equalsIgnoreCase(o.toString());
    }

    @Override
    public int hashCode() {
        return toString().toLowerCase().hashCode();
    }

    @Override
    public String toString() {
        return localpart == null ? domain : localpart + "@" + domain;
    }
}
