// Stand-in for an InMobi ad SDK internal app-set id reader.
package com.inmobi.media;

import com.google.android.gms.appset.AppSetIdInfo;

public final class r0_2 {

    public static void a(AppSetIdInfo info) {
    }
}
