// Stand-in for an ExoPlayer bundleable value restored from a bundle (ExoPlayer (as repackaged in the AppLovin SDK; R8 names)).
package com.applovin.exoplayer2;

import android.os.Bundle;

public final class am implements g_2 {

    public static g_2 b(Bundle bundle) {
        return new am();
    }
}
