// Stand-in for the XMPP client library's session properties (telnolor.jaxmpp).
package telnolor.jaxmpp.core.client;

import java.util.concurrent.ConcurrentHashMap;

public class SessionObject {

    public static final String USER_BARE_JID = "userBareJid";
    public static final String RESOURCE = "resource";
    public static final String PASSWORD = "password";

    private final ConcurrentHashMap<String, Object> properties = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, Object> userProperties = new ConcurrentHashMap<>();

    @SuppressWarnings("unchecked")
    public <T> T getProperty(String key) {
        Object value = properties.get(key);
        if (value == null) {
            value = userProperties.get(key);
        }
        return (T) value;
    }

    public SessionObject setProperty(String key, Object value) {
        if (value == null) {
            properties.remove(key);
        } else {
            properties.put(key, value);
        }
        return this;
    }

    @SuppressWarnings("unchecked")
    public <T> T getUserProperty(String key) {
        return (T) userProperties.get(key);
    }

    public SessionObject setUserProperty(String key, Object value) {
        if (value == null) {
            userProperties.remove(key);
        } else {
            userProperties.put(key, value);
        }
        return this;
    }

    public BareJID getUserBareJid() {
        Object jid = getProperty(USER_BARE_JID);
        return jid instanceof BareJID ? (BareJID) jid : jid == null ? null : BareJID.bareJIDInstance(jid.toString());
    }

    public void clear() {
        properties.clear();
    }
}
