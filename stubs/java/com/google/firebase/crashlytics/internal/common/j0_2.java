// Stand-in for a Crashlytics internal (R8-renamed) executor holder.
package com.google.firebase.crashlytics.internal.common;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class j0_2 {

    public static final ExecutorService a = Executors.newSingleThreadExecutor();

    private j0_2() {
    }
}
