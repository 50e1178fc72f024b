package com.lorlavel.tplib.data;

/**
 * A member's username. Guests have names made by the server ("guest" followed by digits).
 */
public class Username {

    private static final String GUEST_PREFIX = "guest";

    private final String username;

    private Username(String username) {
        this.username = username;
    }

    public static Username parse(String username) {
        return parse(username, false);
    }

    /**
     * The username in s, or null when s is no valid username. With partial, any non-empty text is
     * taken (as typed, before it is complete).
     */
    public static Username parse(String s, boolean partial) {
        if (s == null) {
            return null;
        }
        String trimmed = s.trim();
        if (trimmed.length() == 0) {
            return null;
        }
        if (!partial && !Validator.validUsername(trimmed)) {
            return null;
        }
        return new Username(trimmed);
    }

    /** A name as the server sends it; taken as it is. */
    public static Username parseFromServer(String s) {
        return s == null || s.length() == 0 ? null : new Username(s);
    }

    public String getUsername() {
        return username;
    }

    public boolean isGuest() {
        return username.toLowerCase().startsWith(GUEST_PREFIX)
                && username.substring(GUEST_PREFIX.length()).matches("\\d+");
    }

    @Override
    public String toString() {
        return username;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Username && ((Username) o).username.equalsIgnoreCase(username);
    }

    @Override
    public int hashCode() {
        return username.toLowerCase().hashCode();
    }
}
