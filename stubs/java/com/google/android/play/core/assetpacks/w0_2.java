// Stand-in for a Play Core asset-pack internal (R8-renamed) pack state.
package com.google.android.play.core.assetpacks;

import java.util.List;

public final class w0_2 {

    public final String a;
    public int d;
    public final List<y0_2> f;

    public w0_2(String packName, long version, int status, long totalBytes, List<y0_2> slices, String versionTag) {
        this.a = packName;
        this.d = status;
        this.f = slices;
    }
}
