// Stand-in for the Firebase data-transport's transport context value (R8-renamed internal).
package contexts;

import com.google.android.datatransport.Priority;

public final class TransportInfoImpl extends TransportInfo {

    public final String backendName;
    public final Priority priority;
    public final byte[] extras;

    TransportInfoImpl(String backendName, Priority priority, byte[] extras) {
        this.backendName = backendName;
        this.priority = priority;
        this.extras = extras;
    }

    /** Builds a transport context. */
    public static final class Builder extends TransportInfo.Builder {

        public Priority priority;
        public byte[] extras;

        @Override
        public TransportInfo build() {
            return new TransportInfoImpl(backendName, priority, extras);
        }
    }
}
