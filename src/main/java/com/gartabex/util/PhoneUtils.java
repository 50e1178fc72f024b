package com.gartabex.util;

/**
 * Phone number forms used by the invite and analytics code.
 */
public final class PhoneUtils {

    private PhoneUtils() {
    }

    public static String getPhoneNumberE164(String number) {
        return PhoneNumberHelper.toE164(number);
    }

    public static String formatPhoneNumber(String number) {
        return PhoneNumberHelper.formatAddress(number);
    }
}
