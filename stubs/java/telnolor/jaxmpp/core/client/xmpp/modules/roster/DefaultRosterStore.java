// Stand-in for the XMPP client library's in-memory roster store (telnolor.jaxmpp).
package telnolor.jaxmpp.core.client.xmpp.modules.roster;

public class DefaultRosterStore extends RosterStore {
}
