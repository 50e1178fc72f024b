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
 * Merges the emails and phone numbers of all given contacts into one invite. It posts them as
 * JSON, then tracks the send.
 */
public final class SendInvitesTask implements Runnable {

    public final InviteManagerImpl owner;
    public final String eventName;
    public final User user;
    public final List<Contact> contacts;
    public final String message;
    public final String screen;

    public SendInvitesTask(final InviteManagerImpl owner, final List<Contact> contacts, final String message, final User user, final String screen) {
        this.owner = owner;
        eventName = "InviteContacts";
        this.screen = screen;

        this.contacts = contacts;
        this.message = message;
        this.user = user;
    }

    @Override
    public void run() {
        Invite invites = new InviteImpl();
        for (Contact contact : this.contacts) {
            List<ContactMethod> methods = contact.getContactMethods();
            for (ContactMethod method : methods) {
                // Only EMAIL and the four PSTN types contribute. Phone numbers are converted to
                // E.164 first, and any other type is skipped.
                switch (method.getContactMethodType()) {
                    case EMAIL:
                        invites.addEmailAddress(method.getAddress());
                        break;
                    case PSTN_WORK:
                    case PSTN_OTHER:
                    case PSTN_MOBILE:
                    case PSTN_HOME:
                        invites.addPhoneNumber(PhoneNumberHelper.toE164(method.getAddress()));
                        break;
                    default:
                        break;
                }
            }
        }
        // create the JSON objects from the data
        final JsonArray invitesJson = new JsonArray();

        for (String email : invites.getEmailAddresses()) {
            final JsonObject emailJson = new JsonObject();
            emailJson.addProperty("email", email);
            invitesJson.add(emailJson);
        }

        for (String phone : invites.getPhoneNumbers()) {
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
        InviteManagerImpl.trackInvite(owner, invites, eventName, screen);
    }
}
