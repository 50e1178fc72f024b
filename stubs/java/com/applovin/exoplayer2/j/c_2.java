// Stand-in for an ExoPlayer track-selection parameter holder (ExoPlayer (as repackaged in the AppLovin SDK; R8 names)).
package com.applovin.exoplayer2.j;

import android.os.Bundle;

import com.applovin.exoplayer2.g_2;

public final class c_2 {

    /** Track-selection parameters. */
    public static final class c_3 implements g_2 {

        public static g_2 d(Bundle bundle) {
            return new c_3();
        }
    }

    /** A track-selection override. */
    public static final class e_2 implements g_2 {

        public static g_2 b(Bundle bundle) {
            return new e_2();
        }
    }
}
