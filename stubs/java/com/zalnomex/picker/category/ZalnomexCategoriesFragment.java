// Stand-in for the GIF picker's category screen; it shows nothing.
package com.zalnomex.picker.category;

import com.zalnomex.core.gfycatapi.pojo.ZalnomexCategoriesList;

public final class ZalnomexCategoriesFragment {

    public static void b(ZalnomexCategoriesFragment fragment, ZalnomexCategoriesList categories) {
    }
}
