// Stand-in for Firebase Remote Config: one value with its source.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigValue {

    private final String value;
    private final int source;

    FirebaseRemoteConfigValue(String value, int source) {
        this.value = value;
        this.source = source;
    }

    public String asString() {
        return value;
    }

    public boolean asBoolean() {
        String v = value.trim().toLowerCase();
        if (v.isEmpty() || v.equals("0") || v.equals("false") || v.equals("no") || v.equals("off")) {
            return false;
        }
        if (v.equals("1") || v.equals("true") || v.equals("yes") || v.equals("on")) {
            return true;
        }
        throw new IllegalArgumentException("[Value: " + value + "] cannot be converted to a boolean.");
    }

    public long asLong() {
        return value.trim().isEmpty() ? 0L : Long.parseLong(value.trim());
    }

    public double asDouble() {
        return value.trim().isEmpty() ? 0d : Double.parseDouble(value.trim());
    }

    public int getSource() {
        return source;
    }
}
