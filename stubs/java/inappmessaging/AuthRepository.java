// Stand-in for In-App Messaging's session store holder (R8-renamed internal); its store keeps nothing.
package inappmessaging;

public final class AuthRepository {

    public final Store store = new Store();

    /** Loads the stored state of a session. */
    public static final class Store {

        public Pending load(ClientSession session) {
            return new Pending();
        }
    }

    /** A pending load; its continuation runs at once. */
    public static final class Pending {

        public Object then(SessionCallback callback) {
            return callback;
        }
    }
}
