// Stand-in for ExoPlayer's Bundleable (as repackaged in the AppLovin SDK).
package com.applovin.exoplayer2;

import android.os.Bundle;

public interface g_2 {

    /** Restores an instance from a bundle. */
    interface a_2 {

        g_2 fromBundle(Bundle bundle);
    }
}
