// Stand-in for the XMPP client library's stanza types (telnolor.jaxmpp).
package telnolor.jaxmpp.core.client.xmpp.stanzas;

public enum StanzaType {
    chat,
    error,
    get,
    groupchat,
    headline,
    normal,
    probe,
    result,
    set,
    subscribe,
    subscribed,
    unavailable,
    unsubscribe,
    unsubscribed;

    public static StanzaType fromString(String value) {
        if (value == null) {
            return null;
        }
        try {
            return valueOf(value);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
