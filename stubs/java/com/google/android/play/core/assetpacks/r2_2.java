// Stand-in for a Play Core asset-pack internal (R8-renamed) service client; it reaches no service.
package com.google.android.play.core.assetpacks;

import java.util.List;

public final class r2_2 {

    public void a(int sessionId, String packName) {
    }

    public void zzi(int sessionId) {
    }

    public void c(List<String> packNames) {
    }
}
