// Stand-in for a Play Core internal (R8-renamed) lazy provider.
package com.google.android.play.core.internal;

public interface j0_2 {

    Object zza();
}
