// Stand-in for the Firebase data-transport's event uploader (R8-renamed internal); its store holds no events.
package scheduling;

import transport.EventContext;

public final class EventUploader {

    public final EventStore eventStore = new EventStore();

    /** The uploader's event store. */
    public static final class EventStore {

        public boolean hasPending(EventContext context) {
            return false;
        }
    }
}
