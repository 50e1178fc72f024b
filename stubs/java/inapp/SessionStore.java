// Stand-in for In-App Messaging's test-device and fresh-install state (R8-renamed internal).
package inapp;

public final class SessionStore {

    public boolean testDevice;
    public boolean freshInstall;
    public int fetchCount;
    public final Storage storage = new Storage();

    /** Persists the session flags; this stand-in keeps them in memory. */
    public static final class Storage {

        private final java.util.Map<String, Boolean> values = new java.util.HashMap<>();

        public void setBoolean(String key, boolean value) {
            values.put(key, value);
        }
    }
}
