// Stand-in for the GIF SDK's logging switch (com.zalnomex.common.utils.Logging).
package com.zalnomex.common.utils;

public final class Logging {

    private static boolean enabled;

    private Logging() {
    }

    public static void setEnabled(boolean value) {
        enabled = value;
    }

    public static boolean isEnabled() {
        return enabled;
    }
}
