package com.lorlavel.tplib.model;

import com.lorlavel.tplib.data.PhoneNumber;

/**
 * A recipient of an SMS or MMS: a phone number, or an e-mail address for an MMS sent to e-mail.
 */
public class SMSRecipient extends AbstractRecipient {

    private final String email;

    public SMSRecipient(String name, PhoneNumber phoneNumber, String email) {
        super(name, phoneNumber, TYPE_UNKNOWN, null);
        this.email = email;
    }

    @Override
    public String getID() {
        return email != null ? email : (phoneNumber == null ? null : phoneNumber.getNumber());
    }

    public String getEmail() {
        return email;
    }
}
