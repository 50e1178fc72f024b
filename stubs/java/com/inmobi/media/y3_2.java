// Stand-in for an InMobi ad SDK internal.
package com.inmobi.media;

public final class y3_2 {

    public static void a(y3_2 target, eb event, boolean flag) {
    }
}
