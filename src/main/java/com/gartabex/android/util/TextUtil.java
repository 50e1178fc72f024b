package com.gartabex.android.util;

/**
 * Text helpers.
 */
public final class TextUtil {

    private TextUtil() {
    }

    /** The SIM serial number with its digits only (padding letters and separators dropped). */
    public static String cleanSimSeriaNumber(String simSerialNumber) {
        if (simSerialNumber == null) {
            return null;
        }
        return simSerialNumber.replaceAll("[^0-9]", "");
    }
}
