// Stand-in for a Play Core asset-pack internal (R8-renamed) session state.
package com.google.android.play.core.assetpacks;

public final class x0_2 {

    public final int a;
    public final w0_2 c;

    public x0_2(int sessionId, int appVersionCode, w0_2 pack) {
        this.a = sessionId;
        this.c = pack;
    }
}
