// Stand-in for an ExoPlayer FLV extractor factory (ExoPlayer (as repackaged in the AppLovin SDK; R8 names)); it makes no extractor.
package com.applovin.exoplayer2.e.e;

import com.applovin.exoplayer2.e.h_2;

public final class d_2 {

    public static h_2[] i() {
        return new h_2[0];
    }
}
