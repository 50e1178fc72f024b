// Stand-in for a Play Core asset-pack internal (R8-renamed) context holder.
package com.google.android.play.core.assetpacks;

import android.content.Context;

public final class o2_2 {

    private final Context context;

    public o2_2(Context context) {
        this.context = context;
    }

    public Context a() {
        return context;
    }
}
