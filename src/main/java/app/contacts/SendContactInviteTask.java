package app.contacts;

import app.gartabex.GartabexApiClient;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.gartabex.data.Contact;
import com.gartabex.data.ContactMethod;
import com.gartabex.data.Invite;
import com.gartabex.data.User;
import com.gartabex.data.impl.InviteImpl;
import com.gartabex.exceptions.GartabexAuthorizationException;
import com.gartabex.util.PhoneNumberHelper;

import java.util.List;

/**
 * Sends one contact's emails and phone numbers as a single invite from the contact profile screen,
 * then tracks the send.
 */
public final class SendContactInviteTask implements Runnable {

    public final InviteManagerImpl owner;
    public final String eventName;
    public final User user;
    public final Contact contact;
    public final String message;
    public final String screen;

    public SendContactInviteTask(final InviteManagerImpl owner, final Contact contact, final String message, final User user) {
        this.owner = owner;
        eventName = "Contacts";
        this.screen = "contactprofile";

        this.contact = contact;
        this.message = message;
        this.user = user;
    }

    @Override
    public void run() {
        final Invite invite = new InviteImpl();

        // A null contact still sends a request, with an empty invites array.
        if (contact != null) {
            final List<ContactMethod> methods = contact.getContactMethods();

            for (ContactMethod method : methods) {
                // Only EMAIL and the four PSTN types contribute. Phone numbers are converted to
                // E.164 first.
                switch (method.getContactMethodType()) {
                    case EMAIL:
                        invite.addEmailAddress(method.getAddress());
                        break;

                    case PSTN_WORK:
                    case PSTN_OTHER:
                    case PSTN_MOBILE:
                    case PSTN_HOME:
                        invite.addPhoneNumber(PhoneNumberHelper.toE164(method.getAddress()));
                        break;
                    default:
                        break;
                }
            }
        }

        // Body shape is {"message": m, "invites": [{"email": e}, ..., {"phone": p}, ...]}, with
        // emails before phones.
        final JsonArray invitesJson = new JsonArray();
        for (final String email : invite.getEmailAddresses()) {
            final JsonObject emailJson = new JsonObject();
            emailJson.addProperty("email", email);
            invitesJson.add(emailJson);
        }

        for (final String phone : invite.getPhoneNumbers()) {
            final JsonObject phoneJson = new JsonObject();
            phoneJson.addProperty("phone", phone);
            invitesJson.add(phoneJson);
        }

        final JsonObject objectJson = new JsonObject();
        objectJson.addProperty("message", message);
        objectJson.add("invites", invitesJson);

        try {
            ((GartabexApiClient) owner.apiProvider).inviteUser(objectJson.toString(), user);
        } catch (GartabexAuthorizationException authException) {
            authException.printStackTrace();
            owner.session.logout();
            return;
        }

        // track the invites being sent out
        InviteManagerImpl.trackInvite(owner, invite, eventName, screen);
    }
}
