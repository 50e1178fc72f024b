// Stand-in for an ExoPlayer TS extractor factory (ExoPlayer (as repackaged in the AppLovin SDK; R8 names)); it makes no extractor.
package com.applovin.exoplayer2.e.i;

import com.applovin.exoplayer2.e.h_2;

public final class ac_2 {

    public static h_2[] e() {
        return new h_2[0];
    }
}
