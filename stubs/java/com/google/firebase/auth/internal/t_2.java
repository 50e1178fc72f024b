// Stand-in for a Firebase Auth internal (R8-renamed) sign-in completion step.
package com.google.firebase.auth.internal;

import android.content.Context;

public final class t_2 {

    private t_2() {
    }

    public static void a(Context context) {
    }
}
