package com.gartabex.data;

import java.util.List;

/**
 * The e-mail addresses and phone numbers to invite to the service.
 */
public interface Invite {

    void addEmailAddress(String emailAddress);

    void addPhoneNumber(String phoneNumber);

    List<String> getEmailAddresses();

    List<String> getPhoneNumbers();
}
