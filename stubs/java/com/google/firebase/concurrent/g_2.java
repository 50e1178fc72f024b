// Stand-in for a Firebase executor wrapper (obfuscated); it runs commands on its delegate.
package com.google.firebase.concurrent;

import java.util.concurrent.Executor;

public final class g_2 {

    public final Executor c;

    public g_2(Executor delegate) {
        this.c = delegate;
    }
}
