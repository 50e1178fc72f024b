package com.gartabex.util;

import java.util.regex.Pattern;

/**
 * Tells e-mail addresses from phone numbers and checks names and passwords. Results are codes: 1
 * means valid (or, for an address, an e-mail address).
 */
public final class AddressTypeUtil {

    public static final int TYPE_UNKNOWN = 0;
    public static final int TYPE_EMAIL = 1;
    public static final int TYPE_PHONE = 2;

    public static final int VALID = 1;
    public static final int ERROR_TOO_SHORT = 15;
    public static final int ERROR_TOO_LONG = 16;
    public static final int ERROR_EMPTY = 18;
    public static final int ERROR_INVALID_CHARACTERS = 23;

    /** The sign-in screens' codes for a password: empty, too long, too short. */
    public static final int PASSWORD_EMPTY = 2;
    public static final int PASSWORD_TOO_LONG = 6;
    public static final int PASSWORD_TOO_SHORT = 7;

    private static final int NAME_MAX_LENGTH = 50;
    private static final int PASSWORD_MIN_LENGTH = 6;
    private static final int PASSWORD_MAX_LENGTH = 50;

    /**
     * Letters of any script, with spaces, apostrophes, hyphens and dots between them.
     */
    public static final Pattern NAME_PATTERN = Pattern.compile("[\\p{L}\\p{M}][\\p{L}\\p{M} .'\\-]*");

    private static final Pattern EMAIL_PATTERN =
            Pattern.compile("[A-Za-z0-9._%+\\-]+@[A-Za-z0-9.\\-]+\\.[A-Za-z]{2,}");

    private AddressTypeUtil() {
    }

    public static int getAddressType(String address) {
        if (StringUtils.isEmptyText(address)) {
            return TYPE_UNKNOWN;
        }
        String trimmed = address.trim();
        if (EMAIL_PATTERN.matcher(trimmed).matches()) {
            return TYPE_EMAIL;
        }
        if (PhoneNumberHelper.isValidPhoneString(trimmed)) {
            return TYPE_PHONE;
        }
        return TYPE_UNKNOWN;
    }

    public static int classify(String address) {
        return getAddressType(address);
    }

    public static int validateName(String name) {
        if (name == null || name.trim().length() == 0) {
            return ERROR_EMPTY;
        }
        if (name.length() > NAME_MAX_LENGTH) {
            return ERROR_TOO_LONG;
        }
        if (!NAME_PATTERN.matcher(name).matches()) {
            return ERROR_INVALID_CHARACTERS;
        }
        return VALID;
    }

    public static int validatePassword(String password) {
        if (password == null || password.length() == 0) {
            return PASSWORD_EMPTY;
        }
        if (password.length() < PASSWORD_MIN_LENGTH) {
            return PASSWORD_TOO_SHORT;
        }
        if (password.length() > PASSWORD_MAX_LENGTH) {
            return PASSWORD_TOO_LONG;
        }
        return VALID;
    }

    /**
     * Checks the password typed at sign-in.
     */
    public static int validate(String password) {
        return validatePassword(password);
    }
}
