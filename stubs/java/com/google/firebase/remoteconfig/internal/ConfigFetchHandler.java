// Stand-in for Remote Config's fetch handler internals; only its fetch response type is named.
package com.google.firebase.remoteconfig.internal;

public final class ConfigFetchHandler {

    /** A fetch response. */
    public static final class a_2 {
    }
}
