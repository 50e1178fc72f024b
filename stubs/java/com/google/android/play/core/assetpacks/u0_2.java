// Stand-in for a Play Core asset-pack internal (R8-renamed) chunk state.
package com.google.android.play.core.assetpacks;

public final class u0_2 {

    public boolean a;

    public u0_2(boolean extracted) {
        this.a = extracted;
    }
}
