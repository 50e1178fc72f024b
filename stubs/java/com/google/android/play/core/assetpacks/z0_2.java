// Stand-in for a Play Core asset-pack internal (R8-renamed) task body.
package com.google.android.play.core.assetpacks;

public interface z0_2 {

    Object zza();
}
