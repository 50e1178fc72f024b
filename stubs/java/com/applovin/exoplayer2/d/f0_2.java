// Stand-in for an ExoPlayer DRM helper (ExoPlayer (as repackaged in the AppLovin SDK; R8 names)).
package com.applovin.exoplayer2.d;

public final class f0_2 {

    public static void a() {
    }
}
