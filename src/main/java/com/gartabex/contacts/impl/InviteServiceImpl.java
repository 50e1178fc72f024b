/*
 * Sends invitations by email and phone on a background executor and reports each sent batch to
 * analytics. All four public entry points follow the same path: gather addresses into an Invite,
 * converting phone numbers to E164 and keeping emails as given. If any phone number is present and
 * the current persona has no Tptn, they call getTptnSync on the worker thread and re-check. They
 * then build one JSON body and pass it to NetworkService.sendInvites. An authorization failure
 * logs the user out and skips the report.
 */
package com.gartabex.contacts.impl;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.neovisionaries.i18n.CountryCode;
import com.gartabex.analytics.NPAnalyticsWrapper;
import com.gartabex.configuration.TptnService;
import com.gartabex.contacts.InviteService;
import com.gartabex.data.Contact;
import com.gartabex.data.ContactMethod;
import com.gartabex.data.Invite;
import com.gartabex.data.User;
import com.gartabex.data.impl.InviteImpl;
import com.gartabex.exceptions.GartabexAuthorizationException;
import com.gartabex.network.NetworkService;
import com.gartabex.npi.Destroyable;
import com.gartabex.storage.StorageWrapper;
import com.gartabex.user.UserService;
import com.gartabex.util.PhoneUtils;
import com.gartabex.util.Util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

public class InviteServiceImpl implements InviteService, Destroyable {

    /**
     * Not final, unlike the fields below, because destroy() sets it to null; reportInvite checks
     * for that.
     */
    private NPAnalyticsWrapper npAnalyticsWrapper;
    /**
     * Also cleared by destroy(); each entry point copies it into a local first, so a task queued
     * earlier keeps the reference it captured.
     */
    private NetworkService networkService;
    private final TptnService tptnService;
    private final StorageWrapper storageWrapper;
    private final UserService userService;
    private final ExecutorService executorService;

    /**
     * Only stores its dependencies; no network, storage or Tptn call happens until an invite
     * method runs.
     */
    public InviteServiceImpl(UserService userService, NetworkService networkService, TptnService tptnService, StorageWrapper storageWrapper,
                             NPAnalyticsWrapper npAnalyticsWrapper, ExecutorService executorService) {
        this.networkService = networkService;
        this.tptnService = tptnService;
        this.storageWrapper = storageWrapper;
        this.npAnalyticsWrapper = npAnalyticsWrapper;
        this.userService = userService;
        this.executorService = executorService;


    }

    @Override
    public void sendInvitations(List<Contact> contacts, String message, User user, String screenName, String invitationType) {
        final NetworkService network = networkService;
        // The caller returns at once; every later step runs on the executor thread, and nothing is
        // reported back to the caller.
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                Invite invite = new InviteImpl();
                // Becomes true as soon as any PSTN method is seen. It gates both the Tptn lookup
                // and whether phone entries go into the request at all.
                boolean validPhoneAdded = false;
                for (Contact item : contacts) {         // can be both sms and email or many emails
                    for (ContactMethod contactMethod : item.getContactMethods()) {
                        switch (contactMethod.getContactMethodType()) {
                            case EMAIL:
                                invite.addEmailAddress(contactMethod.getAddress());
                                break;
                            case PSTN_HOME:
                            case PSTN_MOBILE:
                            case PSTN_OTHER:
                            case PSTN_WORK:
                                //convert a phone number into an E164 format
                                String inviteENumber = PhoneUtils.getPhoneNumberE164(contactMethod.getAddress());
                                invite.addPhoneNumber(inviteENumber);
                                validPhoneAdded = true;
                                break;
                            // Contact method types other than email and the four PSTN kinds add
                            // nothing to the invite.
                            default:
                                break;
                        }
                    }
                }

                // phone invites need a TPTN; try to obtain one first
                if (validPhoneAdded && !userService.getLoggedInUser().getCurrentPersona().hasTptn()) {
                    // getTptnSync blocks this worker thread. Its result is read back through the
                    // persona's hasTptn, because the call itself returns nothing.
                    CountryCode countryCode = storageWrapper.getCountryCode(userService);
                    // The call passes an empty area code, uses the persona id as the request id,
                    // and passes a null login type.
                    tptnService.getTptnSync("", userService.getLoggedInUser().getCurrentPersona().getId(), countryCode, null);
                    validPhoneAdded = userService.getLoggedInUser().getCurrentPersona().hasTptn();
                }

                final JsonArray invites = new JsonArray();

                // Emails are sent whatever the Tptn outcome; only phone entries depend on it.
                for (String email : invite.getEmailAddresses()) {
                    final JsonObject sendInvite = new JsonObject();
                    sendInvite.addProperty("email", email);
                    invites.add(sendInvite);
                }

                // If no Tptn could be obtained, every phone number is left out, but any emails are
                // still sent.
                if (validPhoneAdded) {
                    for (String phoneNumber : invite.getPhoneNumbers()) {
                        final JsonObject sendInvite = new JsonObject();
                        sendInvite.addProperty("phone", phoneNumber);
                        invites.add(sendInvite);
                    }
                }

                // The body looks like
                // {"message":"Hi","invites":[{"email":"a@x"},{"phone":"+15551234567"}]}, with one
                // object per address and emails before phones.
                final JsonObject sendInvitation = new JsonObject();
                sendInvitation.addProperty("message", message);
                sendInvitation.add("invites", invites);

                try {
                    network.sendInvites(sendInvitation.toString(), user);

                } catch (GartabexAuthorizationException e) {
                    e.printStackTrace();
                    userService.logout();
                    return;

                }

                // Reached only after sendInvites returns without that exception. The counts come
                // from the Invite, so dropped phone numbers are still counted.
                reportInvite(invite, screenName, invitationType);

            }
        });
    }

    @Override
    public void inviteContacts(Contact contact, String message, User user, String screenName, String invitationType) {
        final NetworkService network = networkService;
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                Invite invite = new InviteImpl();
                boolean validPhoneAdded = false;
                // A null contact leaves the invite empty, and a request with an empty invites
                // array is still sent and reported with both counts at zero.
                if (contact != null) {
                    for (ContactMethod contactMethod : contact.getContactMethods()) {
                        switch (contactMethod.getContactMethodType()) {
                            case EMAIL:
                                invite.addEmailAddress(contactMethod.getAddress());
                                break;
                            case PSTN_HOME:
                            case PSTN_MOBILE:
                            case PSTN_OTHER:
                            case PSTN_WORK:
                                //convert a phone number into an E164 format
                                String inviteENumber = PhoneUtils.getPhoneNumberE164(contactMethod.getAddress());
                                invite.addPhoneNumber(inviteENumber);
                                validPhoneAdded = true;
                                break;
                        }
                    }
                }


                // phone invites need a TPTN; try to obtain one first
                if (validPhoneAdded && !userService.getLoggedInUser().getCurrentPersona().hasTptn()) {
                    CountryCode countryCode = storageWrapper.getCountryCode(userService);
                    tptnService.getTptnSync("", userService.getLoggedInUser().getCurrentPersona().getId(), countryCode, null);
                    validPhoneAdded = userService.getLoggedInUser().getCurrentPersona().hasTptn();
                }


                final JsonArray invites = new JsonArray();

                for (String email : invite.getEmailAddresses()) {
                    final JsonObject sendInvite = new JsonObject();
                    sendInvite.addProperty("email", email);
                    invites.add(sendInvite);
                }

                if (validPhoneAdded) {
                    for (String phoneNumber : invite.getPhoneNumbers()) {
                        final JsonObject sendInvite = new JsonObject();
                        sendInvite.addProperty("phone", phoneNumber);
                        invites.add(sendInvite);
                    }
                }

                final JsonObject sendInvitation = new JsonObject();
                sendInvitation.addProperty("message", message);
                sendInvitation.add("invites", invites);

                try {
                    network.sendInvites(sendInvitation.toString(), user);
                } catch (GartabexAuthorizationException e) {
                    e.printStackTrace();
                    userService.logout();
                    return;
                }

                reportInvite(invite, screenName, invitationType);

            }
        });
    }

    @Override
    public void inviteContactMethod(ContactMethod contactMethod, String message, User user, String screenName, String invitationType) {
        final NetworkService network = networkService;
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                Invite invite = new InviteImpl();
                boolean validPhone = false;
                switch (contactMethod.getContactMethodType()) {
                    case EMAIL:
                        invite.addEmailAddress(contactMethod.getAddress());
                        break;
                    case PSTN_HOME:
                    case PSTN_MOBILE:
                    case PSTN_OTHER:
                    case PSTN_WORK:
                        //convert a phone number into an E164 format
                        String inviteENumber = PhoneUtils.getPhoneNumberE164(contactMethod.getAddress());
                        invite.addPhoneNumber(inviteENumber);
                        validPhone = true;
                        break;
                }


                // phone invites need a TPTN; try to obtain one first
                if (validPhone && !userService.getLoggedInUser().getCurrentPersona().hasTptn()) {
                    CountryCode countryCode = storageWrapper.getCountryCode(userService);
                    tptnService.getTptnSync("", userService.getLoggedInUser().getCurrentPersona().getId(), countryCode, null);
                    validPhone = userService.getLoggedInUser().getCurrentPersona().hasTptn();
                }


                final JsonArray invites = new JsonArray();

                for (String email : invite.getEmailAddresses()) {
                    final JsonObject sendInvite = new JsonObject();
                    sendInvite.addProperty("email", email);
                    invites.add(sendInvite);
                }

                if (validPhone) {
                    for (String phoneNumber : invite.getPhoneNumbers()) {
                        final JsonObject sendInvite = new JsonObject();
                        sendInvite.addProperty("phone", phoneNumber);
                        invites.add(sendInvite);
                    }
                }

                final JsonObject sendInvitation = new JsonObject();
                sendInvitation.addProperty("message", message);
                sendInvitation.add("invites", invites);

                try {
                    network.sendInvites(sendInvitation.toString(), user);
                } catch (GartabexAuthorizationException e) {
                    e.printStackTrace();
                    userService.logout();
                    return;
                }


                reportInvite(invite, screenName, invitationType);
            }
        });
    }

    @Override
    public void inviteANumber(String address, String message, User user, String screenName, String invitationType) {
        final NetworkService network = networkService;
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                Invite invite = new InviteImpl();
                String inviteENumber = PhoneUtils.getPhoneNumberE164(address);
                invite.addPhoneNumber(inviteENumber);

                // phone invites need a TPTN; try to obtain one first
                boolean hasTPTN = true;
                if (!userService.getLoggedInUser().getCurrentPersona().hasTptn()) {
                    CountryCode countryCode = storageWrapper.getCountryCode(userService);
                    tptnService.getTptnSync("", userService.getLoggedInUser().getCurrentPersona().getId(), countryCode, null);
                    hasTPTN = userService.getLoggedInUser().getCurrentPersona().hasTptn();
                }


                final JsonArray invites = new JsonArray();

                // Unlike the other entry points, a failed Tptn lookup sends nothing and records no
                // analytics, since there is no email to fall back on.
                if (hasTPTN) {
                    for (String phoneNumber : invite.getPhoneNumbers()) {
                        final JsonObject sendInvite = new JsonObject();
                        sendInvite.addProperty("phone", phoneNumber);
                        invites.add(sendInvite);
                    }

                    final JsonObject sendInvitation = new JsonObject();
                    sendInvitation.addProperty("message", message);
                    sendInvitation.add("invites", invites);

                    try {
                        network.sendInvites(sendInvitation.toString(), user);
                    } catch (GartabexAuthorizationException e) {
                        e.printStackTrace();
                        userService.logout();
                        return;
                    }

                    reportInvite(invite, screenName, invitationType);
                }


            }
        });
    }

    /**
     * Report the invite that was sent through the NP analytics interface.
     *
     * @param invite               - invite to report
     * @param conversationName     - screen name reported with the invite.
     * @param invitationFromScreen - the invitation type reported with the invite.
     */
    private void reportInvite(Invite invite, String conversationName, String invitationFromScreen) {

        // The event gets two to four entries. screenname and invitationType are added only when
        // Util.isEmpty rejects them, while both counts are always present.
        Map<String, String> data = new HashMap<String, String>();
        if (!Util.isEmpty(conversationName)) {
            data.put("screenname", conversationName);
        }

        if (!Util.isEmpty(invitationFromScreen)) {
            data.put("invitationType", invitationFromScreen);
        }


        // Counts come from everything gathered into the invite, not from what was sent. For
        // example, one email and two mobile numbers with no Tptn obtained give validEmailCount 1
        // and validPhoneNumberCount 2, even though only the email went out.
        String emailCount = Integer.toString(invite.getEmailAddresses().size());
        String phoneNumberCount = Integer.toString(invite.getPhoneNumbers().size());

        data.put("validEmailCount", emailCount);
        data.put("validPhoneNumberCount", phoneNumberCount);


        // Null after destroy(), in which case the event is silently dropped.
        if (npAnalyticsWrapper != null) {
            npAnalyticsWrapper.buildLogEvent("inviteContact", data);
        }
    }

    @Override
    public void destroy() {
        npAnalyticsWrapper = null;
        networkService = null;

    }

}
