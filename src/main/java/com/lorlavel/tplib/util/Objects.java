package com.lorlavel.tplib.util;

/**
 * Null-safe helpers for values that may be missing.
 */
public final class Objects {

    private Objects() {
    }

    public static boolean isNullOrEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean equals(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    /** Compares the values' texts, ignoring case. */
    public static boolean equalsIgnoreCase(Object a, Object b) {
        return a == null ? b == null : b != null && a.toString().equalsIgnoreCase(b.toString());
    }

    public static int hashCode(Object o) {
        return o == null ? 0 : o.hashCode();
    }

    /** The value's text, or "" for null. */
    public static String toString(Object o) {
        return o == null ? "" : o.toString();
    }

    public static boolean parseBoolean(String s) {
        return "true".equalsIgnoreCase(s) || "1".equals(s);
    }

    /** The number in s, or 0 when s holds none. */
    public static long parseLong(String s) {
        try {
            return s == null ? 0 : Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
