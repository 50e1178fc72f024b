// Stand-in for a Play Core internal (R8-renamed) component enabler; it changes nothing.
package com.google.android.play.core.internal;

import android.content.ComponentName;
import android.content.pm.PackageManager;

public final class b0_2 {

    private b0_2() {
    }

    public static void a(PackageManager packageManager, ComponentName component) {
    }
}
