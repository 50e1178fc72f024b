// Stand-in for the Braze (Appboy) SDK's user profile: the attributes are kept in memory.
package com.appboy;

import com.appboy.enums.Gender;
import com.appboy.enums.Month;

import java.util.LinkedHashMap;
import java.util.Map;

public class AppboyUser {

    private final String userId;
    private final Map<String, Object> attributes = new LinkedHashMap<>();

    AppboyUser(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    public Map<String, Object> getAttributes() {
        return attributes;
    }

    private boolean set(String key, Object value) {
        attributes.put(key, value);
        return true;
    }

    public boolean setFirstName(String value) {
        return set("first_name", value);
    }

    public boolean setLastName(String value) {
        return set("last_name", value);
    }

    public boolean setEmail(String value) {
        return set("email", value);
    }

    public boolean setGender(Gender value) {
        return set("gender", value);
    }

    public boolean setCountry(String value) {
        return set("country", value);
    }

    public boolean setHomeCity(String value) {
        return set("home_city", value);
    }

    public boolean setPhoneNumber(String value) {
        return set("phone", value);
    }

    public boolean setAvatarImageUrl(String value) {
        return set("image_url", value);
    }

    public boolean setDateOfBirth(int year, Month month, int day) {
        return set("dob", year + "-" + (month.ordinal() + 1) + "-" + day);
    }

    public boolean setCustomUserAttribute(String key, String value) {
        return set(key, value);
    }

    public boolean setCustomUserAttribute(String key, int value) {
        return set(key, value);
    }

    public boolean setCustomUserAttribute(String key, long value) {
        return set(key, value);
    }

    public boolean setCustomUserAttribute(String key, boolean value) {
        return set(key, value);
    }

    public boolean setCustomUserAttribute(String key, float value) {
        return set(key, value);
    }

    public boolean setCustomUserAttribute(String key, double value) {
        return set(key, value);
    }
}
