// Stand-in for the Firebase data-transport's SQLite event store (an older build's R8 name); it records no drops.
package u2;

import com.google.android.datatransport.runtime.firebase.transport.LogEventDropped;

public final class n_2 {

    public void u(int count, LogEventDropped.Reason reason, String logSource) {
    }

    /** Reads a value out of a query cursor. */
    public interface a_2 {

        Object apply(Object cursor);
    }
}
