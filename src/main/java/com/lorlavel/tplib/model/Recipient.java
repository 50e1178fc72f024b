package com.lorlavel.tplib.model;

import com.lorlavel.tplib.data.PhoneNumber;

public interface Recipient
{
    /**
     * Values for getType. They are Strings, so compare them with equals.
     */
    public static final String TYPE_TEXTPLUS = "textPlus";
    public static final String TYPE_TITLE = "Title";
    public static final String TYPE_UNKNOWN = "";

    String getID();
    String getType();
    String getName();
    String getAvatarUrl();
    PhoneNumber getPhoneNumber();
}
