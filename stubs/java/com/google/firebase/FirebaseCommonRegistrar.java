// Stand-in for Firebase's common component registrar; it reads no version.
package com.google.firebase;

import android.content.Context;

public final class FirebaseCommonRegistrar {

    private FirebaseCommonRegistrar() {
    }

    public static String a(Context context) {
        return "";
    }
}
