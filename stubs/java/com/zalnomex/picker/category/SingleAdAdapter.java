// Stand-in for the GIF picker's ad row adapter (com.zalnomex.picker.category.SingleAdAdapter); its ad load error is dropped.
package com.zalnomex.picker.category;

public final class SingleAdAdapter {

    private SingleAdAdapter() {
    }

    public static void onError(Throwable throwable) {
    }

    public static void onAdError(SingleAdAdapter adapter, Throwable throwable) {
    }
}
