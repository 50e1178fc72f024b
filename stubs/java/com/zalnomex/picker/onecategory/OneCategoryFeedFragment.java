// Stand-in for the GIF picker's one-category screen; it shows nothing.
package com.zalnomex.picker.onecategory;

import android.os.Bundle;

public final class OneCategoryFeedFragment {

    public static void d(Bundle arguments) {
    }

    public static boolean g(String categoryId) {
        return false;
    }
}
