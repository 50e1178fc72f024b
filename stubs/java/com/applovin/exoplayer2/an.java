// Stand-in for an ExoPlayer player-listener holder (ExoPlayer (as repackaged in the AppLovin SDK; R8 names)).
package com.applovin.exoplayer2;

import android.os.Bundle;

public final class an {

    /** A player command set restored from a bundle. */
    public static final class a_2 implements g_2 {

        public static g_2 b(Bundle bundle) {
            return new an.a_2();
        }
    }

    /** A listener event. */
    public interface b_2 {

        void b();
    }
}
