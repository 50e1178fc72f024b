package com.gartabex.contacts;

import com.gartabex.data.Contact;
import com.gartabex.data.ContactMethod;
import com.gartabex.data.User;

import java.util.List;

/**
 * Invites people to the service by e-mail or SMS.
 */
public interface InviteService {

    void sendInvitations(List<Contact> contacts, String message, User user, String screenName, String invitationType);

    void inviteContacts(Contact contact, String message, User user, String screenName, String invitationType);

    void inviteContactMethod(ContactMethod contactMethod, String message, User user, String screenName,
                             String invitationType);

    void inviteANumber(String address, String message, User user, String screenName, String invitationType);
}
