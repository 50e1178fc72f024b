package com.lorlavel.tplib.data;

/**
 * Form checks of what users type: usernames, nicknames, passwords and phone numbers.
 */
public final class Validator {

    private Validator() {
    }

    /** 3 to 20 letters, digits, dots or underscores, starting with a letter. */
    public static boolean validUsername(String s) {
        return s != null && s.matches("[A-Za-z][A-Za-z0-9._]{2,19}");
    }

    /** 1 to 30 characters, not only spaces. */
    public static boolean validNickname(String s) {
        return s != null && s.trim().length() > 0 && s.length() <= 30;
    }

    /** 4 to 12 characters. */
    public static boolean validPassword(String s) {
        return s != null && s.length() >= 4 && s.length() <= 12;
    }

    /** 10 digits, or 11 starting with 1. */
    public static boolean validNumber(String s) {
        return s != null && (s.matches("\\d{10}") || s.matches("1\\d{10}"));
    }

    /** A short code: 3 to 6 digits. */
    public static boolean validShortNumber(String s) {
        return s != null && s.matches("\\d{3,6}");
    }
}
