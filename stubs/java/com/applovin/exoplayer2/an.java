// Stand-in for an ExoPlayer player-listener holder (ExoPlayer (as repackaged in the AppLovin SDK; R8 names)).
package com.applovin.exoplayer2;

public final class an {

    /** A listener event. */
    public interface b_2 {

        void b();
    }
}
