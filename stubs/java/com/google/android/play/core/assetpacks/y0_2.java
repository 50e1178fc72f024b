// Stand-in for a Play Core asset-pack internal (R8-renamed) slice state.
package com.google.android.play.core.assetpacks;

import java.util.List;

public final class y0_2 {

    public final String a;
    public final List<u0_2> d;

    public y0_2(String sliceId, String hash, long size, List<u0_2> chunks, int compressionFormat, int patchFormat) {
        this.a = sliceId;
        this.d = chunks;
    }
}
