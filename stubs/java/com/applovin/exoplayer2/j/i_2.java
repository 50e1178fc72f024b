// Stand-in for an ExoPlayer bundleable value restored from a bundle (ExoPlayer (as repackaged in the AppLovin SDK; R8 names)).
package com.applovin.exoplayer2.j;

import android.os.Bundle;

import com.applovin.exoplayer2.g_2;

public final class i_2 implements g_2 {

    public static g_2 b(Bundle bundle) {
        return new i_2();
    }
}
