// Stand-in for ExoPlayer's analytics collector (as repackaged in the AppLovin SDK); the app plays no media through it.
package com.applovin.exoplayer2.callbacks;

import com.applovin.exoplayer2.l.m_2;

public final class a_2 {

    private a_2() {
    }

    public static void K(b_2.a_2 eventTime, Exception error, b_2 listener) {
    }

    public static void i0(b_2 listener, m_2 flags) {
    }

    public static void p(b_2.a_2 eventTime, b_2 listener) {
    }

    public static void h(b_2.a_2 eventTime, b_2 listener) {
    }
}
