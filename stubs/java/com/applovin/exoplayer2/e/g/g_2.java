// Stand-in for an ExoPlayer extractor factory (ExoPlayer (as repackaged in the AppLovin SDK; R8 names)); it makes no extractor.
package com.applovin.exoplayer2.e.g;

import com.applovin.exoplayer2.e.h_2;

public final class g_2 {

    public static h_2[] g() {
        return new h_2[0];
    }
}
