// Stand-in for an ExoPlayer extractor factory (ExoPlayer (as repackaged in the AppLovin SDK; R8 names)); it makes no extractor.
package com.applovin.exoplayer2.e.i;

import com.applovin.exoplayer2.e.h_2;

public final class e_2 {

    public static h_2[] b() {
        return new h_2[0];
    }
}
