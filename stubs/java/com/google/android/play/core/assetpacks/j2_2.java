// Stand-in for a Play Core asset-pack internal (R8-renamed) extractor.
package com.google.android.play.core.assetpacks;

public final class j2_2 {
}
