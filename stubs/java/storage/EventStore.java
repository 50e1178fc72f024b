// Stand-in for the Firebase data-transport's SQLite event store (R8-renamed internal).
package storage;

import transportcore.PayloadEncoding;

public final class EventStore {

    public static final PayloadEncoding DEFAULT_ENCODING = new PayloadEncoding();

    private EventStore() {
    }

    /** Reads a value out of a query cursor. */
    public interface Transform {

        Object apply(Object cursor);
    }
}
