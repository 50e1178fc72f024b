// Stand-in for an ExoPlayer extractor-factory helper (ExoPlayer (as repackaged in the AppLovin SDK; R8 names)).
package com.applovin.exoplayer2.e;

import android.net.Uri;

import java.util.Map;

public final class b0_2 {

    private b0_2() {
    }

    public static h_2[] a(l_2 factory, Uri uri, Map map) {
        return factory.createExtractors();
    }

    public static h_2[] b() {
        return new h_2[0];
    }
}
