// Stand-in for a Firebase scheduled executor (obfuscated); only its completion callback type is named.
package com.google.firebase.concurrent;

public final class h_2 {

    /** Completion callback of a scheduled command. */
    public interface b_2 {
    }
}
