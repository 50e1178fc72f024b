// Stand-in for a Play Core asset-pack internal (R8-renamed) extractor registry.
package com.google.android.play.core.assetpacks;

public final class q2_2 {

    private q2_2() {
    }

    public static void r0(j2_2 extractor) {
    }
}
