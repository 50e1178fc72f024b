// Stand-in for the GIF SDK's initialisation settings.
package com.zalnomex.core;

import android.content.Context;

public class GfyCoreInitializationBuilder {

    final Context context;
    final ZalnomexApplicationInfo applicationInfo;

    public GfyCoreInitializationBuilder(Context context, ZalnomexApplicationInfo applicationInfo) {
        this.context = context;
        this.applicationInfo = applicationInfo;
    }
}
