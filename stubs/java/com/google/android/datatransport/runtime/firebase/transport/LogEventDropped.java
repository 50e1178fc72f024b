// Stand-in for the Firebase data-transport's dropped-event record; only its reasons are named.
package com.google.android.datatransport.runtime.firebase.transport;

public final class LogEventDropped {

    /** Why an event was dropped. */
    public enum Reason {
        MESSAGE_TOO_OLD
    }
}
