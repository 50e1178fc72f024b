// Stand-in for the Firebase data-transport's SQLite event store (R8-renamed internal).
package eventstore;

import transport.PayloadEncoding;

public final class LocalEventStore {

    public static final PayloadEncoding ENCODING = new PayloadEncoding();

    private LocalEventStore() {
    }

    /** Work run against the store. */
    public interface StoreFunction {

        Object apply(Object value);
    }
}
