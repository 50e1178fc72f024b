// Stand-in for the GIF SDK's error reporting.
package com.zalnomex.common.utils;

public final class Assertions {

    private Assertions() {
    }

    public static void a(Throwable error) {
    }

    /** Receives reported errors. */
    public interface CrashReporter {

        void report(Throwable error);
    }
}
