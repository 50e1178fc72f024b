/*
 * Declares what any message recipient exposes, namely id, type string, name, avatar link and phone
 * number, plus shared type constants.
 */
package com.lorlavel.tplib.model;

import com.lorlavel.tplib.data.PhoneNumber;

public interface Recipient
{
    public static final String TYPE_TEXTPLUS = "textPlus";
    public static final String TYPE_TITLE = "Title";
    public static final String TYPE_UNKNOWN = "";

    /** The kinds of recipient, each with its getType value. */
    public enum RecipientType {
        /**
         * TP reuses TYPE_TEXTPLUS so its getTypeValue matches that constant; PHONE carries its own
         * literal.
         */
        TP(TYPE_TEXTPLUS), PHONE("Phone");

        private final String typeValue;

        RecipientType(String typeValue) {
            this.typeValue = typeValue;
        }

        public String getTypeValue() {
            return typeValue;
        }
    }

    String getID();
    String getType();
    String getName();
    String getAvatarUrl();
    PhoneNumber getPhoneNumber();
}
