/*
 * Gives callers the app's single private shared-preferences file, CTP_PREFS, opened through the
 * passed Context.
 */
package com.google.android.apps.chrometophone;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Wraps shared preference file access.
 */
public final class Prefs {

    public static SharedPreferences get(Context c) {
        return c.getSharedPreferences("CTP_PREFS", Context.MODE_PRIVATE);
    }

}
