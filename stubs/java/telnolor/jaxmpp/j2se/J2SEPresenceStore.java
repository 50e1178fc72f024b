// Stand-in for the XMPP client library's default presence store (telnolor.jaxmpp).
package telnolor.jaxmpp.j2se;

import telnolor.jaxmpp.core.client.xmpp.modules.presence.PresenceStore;

public class J2SEPresenceStore extends PresenceStore {
}
