// Stand-in for Material's SearchView (not in Material 1.4.0); its insets pass through.
package com.google.android.material.search;

import android.view.View;

import androidx.core.view.WindowInsetsCompat;

import com.google.android.material.internal.a0_2;

public final class SearchView {

    public static WindowInsetsCompat a(SearchView searchView, View view, WindowInsetsCompat insets, a0_2.c_2 padding) {
        return insets;
    }
}
