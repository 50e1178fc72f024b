package com.gartabex.data.impl;

import com.gartabex.data.Invite;

import java.util.ArrayList;
import java.util.List;

public class InviteImpl implements Invite {

    private final List<String> emailAddresses = new ArrayList<>();
    private final List<String> phoneNumbers = new ArrayList<>();

    public InviteImpl() {
    }

    @Override
    public void addEmailAddress(String emailAddress) {
        emailAddresses.add(emailAddress);
    }

    @Override
    public void addPhoneNumber(String phoneNumber) {
        phoneNumbers.add(phoneNumber);
    }

    @Override
    public List<String> getEmailAddresses() {
        return emailAddresses;
    }

    @Override
    public List<String> getPhoneNumbers() {
        return phoneNumbers;
    }
}
