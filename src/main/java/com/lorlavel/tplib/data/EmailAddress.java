package com.lorlavel.tplib.data;

import java.util.regex.Pattern;

/**
 * An e-mail address checked for its form.
 */
public class EmailAddress {

    private static final Pattern EMAIL = Pattern.compile("[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}");

    private final String address;

    private EmailAddress(String address) {
        this.address = address;
    }

    public static boolean isValid(String s) {
        return s != null && EMAIL.matcher(s.trim()).matches();
    }

    /** The address in s, or null when s is no valid address. */
    public static EmailAddress parse(String s) {
        return isValid(s) ? new EmailAddress(s.trim()) : null;
    }

    @Override
    public String toString() {
        return address;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof EmailAddress && ((EmailAddress) o).address.equalsIgnoreCase(address);
    }

    @Override
    public int hashCode() {
        return address.toLowerCase().hashCode();
    }
}
