// Stand-in for an InMobi ad SDK internal.
package com.inmobi.media;

public final class n5_2 {

    public static void a(n5_2 target, boolean flag, String value) {
    }

    public static void a(n5_2 target, String first, String second) {
    }
}
