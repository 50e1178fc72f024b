// Stand-in for the Firebase data-transport's SQLite event store (R8-renamed internal).
package persistence;

import encodings.Encoding;

public final class EventStore {

    public static final Encoding encoding = new Encoding();

    private EventStore() {
    }

    /** Work run against the store. */
    public interface Function {

        Object apply(Object value);
    }
}
