package com.gartabex.util;

import java.util.Locale;

/**
 * Recognises callers that withheld their number.
 */
public final class CallerNameUtil {

    private static final String[] RESTRICTED_NAMES = {"anonymous", "restricted", "private", "unknown"};

    private CallerNameUtil() {
    }

    /**
     * True for an empty caller or one of the names a network gives a withheld number.
     */
    public static boolean isRestrictedNumber(String address) {
        if (StringUtils.isEmptyText(address)) {
            return true;
        }
        String localPart = JidUtil.getUsername(address.trim()).toLowerCase(Locale.US);
        for (String name : RESTRICTED_NAMES) {
            if (name.equals(localPart)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isRestricted(String displayString) {
        return isRestrictedNumber(displayString);
    }
}
