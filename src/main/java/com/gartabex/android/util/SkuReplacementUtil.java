package com.gartabex.android.util;

import android.content.Context;

import app.ads4.AppInfo;

/**
 * Which of the two brands this build of the app is.
 */
public final class SkuReplacementUtil {

    public enum SkuType {
        GARTABEX,
        TEXTPLUS
    }

    private SkuReplacementUtil() {
    }

    /** TEXTPLUS when the app registers under the textplus network or package, else GARTABEX. */
    public static SkuType getSkuType(Context context) {
        String network = AppInfo.getAppNetworkId(context);
        if (network.toLowerCase().contains("textplus") || context.getPackageName().contains("textplus")) {
            return SkuType.TEXTPLUS;
        }
        return SkuType.GARTABEX;
    }
}
