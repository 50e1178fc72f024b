// Stand-in for an ExoPlayer ad-playback state restored from a bundle (ExoPlayer (as repackaged in the AppLovin SDK; R8 names)).
package com.applovin.exoplayer2.h.a;

import android.os.Bundle;

import com.applovin.exoplayer2.g_2;

public final class a_2 implements g_2 {

    public static g_2 b(Bundle bundle) {
        return new com.applovin.exoplayer2.h.a.a_2();
    }

    /** One ad group of the state. */
    public static final class a_3 implements g_2 {

        public static g_2 b(Bundle bundle) {
            return new a_3();
        }
    }
}
