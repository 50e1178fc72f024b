package com.lorlavel.tplib.model;

import com.lorlavel.tplib.data.PhoneNumber;

/**
 * What every recipient has: a name, a number, a type and an avatar.
 */
public abstract class AbstractRecipient implements Recipient {

    protected final String name;
    protected final PhoneNumber phoneNumber;
    protected final String typeValue;
    protected final String avatarUrl;

    protected AbstractRecipient(String name, PhoneNumber phoneNumber, String typeValue, String avatarUrl) {
        this.name = name;
        this.phoneNumber = phoneNumber;
        this.typeValue = typeValue;
        this.avatarUrl = avatarUrl;
    }

    @Override
    public String getType() {
        return typeValue;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getAvatarUrl() {
        return avatarUrl;
    }

    @Override
    public PhoneNumber getPhoneNumber() {
        return phoneNumber;
    }
}
