// Stand-in for ExoPlayer's DRM session-event holder (ExoPlayer (as repackaged in the AppLovin SDK; R8 names)).
package com.applovin.exoplayer2.d;

public final class g_2 {

    /** Releases a DRM session reference. */
    public interface a_2 {

        void a();
    }
}
