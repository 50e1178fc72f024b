// Stand-in for ExoPlayer's DRM session reference holder (ExoPlayer (as repackaged in the AppLovin SDK; R8 names)).
package com.applovin.exoplayer2.d;

public final class h_2 {

    /** Releases a DRM session reference. */
    public interface a_2 {

        void release();
    }
}
