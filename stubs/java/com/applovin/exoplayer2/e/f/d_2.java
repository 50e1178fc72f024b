// Stand-in for an ExoPlayer extractor factory (ExoPlayer (as repackaged in the AppLovin SDK; R8 names)); it makes no extractor.
package com.applovin.exoplayer2.e.f;

import com.applovin.exoplayer2.e.h_2;

public final class d_2 {

    public static h_2[] e() {
        return new h_2[0];
    }

    public static boolean f(int a, int b, int c, int d, int e) {
        return false;
    }
}
