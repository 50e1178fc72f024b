// Stand-in for a Material components internal (R8-renamed) window-insets helper.
package com.google.android.material.internal;

import android.view.View;

import androidx.core.view.WindowInsetsCompat;

public final class a0_2 {

    /** A view's initial padding. */
    public static final class c_2 {
    }

    /** Applies window insets to a view. */
    public interface b_2 {

        WindowInsetsCompat a(View view, WindowInsetsCompat insets, c_2 padding);
    }
}
