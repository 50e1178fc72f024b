package app.contacts;

import app.gartabex.GartabexApiClient;
import app.network.ServiceUrlBuilder;

import com.gartabex.data.ContactMethod;
import com.gartabex.data.User;
import com.gartabex.data.impl.PersonaImpl;
import com.gartabex.data.impl.UserImpl;
import com.gartabex.exceptions.GartabexAuthorizationException;
import com.gartabex.network.requests.SingleMatchContactGartabexRequest;
import com.gartabex.network.responses.MatchContactResponse;
import com.gartabex.network.responses.Response;
import com.gartabex.util.LogHelper;

/**
 * Asks the backend about one address and reports the first matching persona. When nothing matches,
 * it reports a null pair.
 */
public final class MatchContactTask implements Runnable {

    public final ContactManager owner;
    public final String address;

    public MatchContactTask(final ContactManager owner, final String address) {
        this.owner = owner;
        this.address = address;
    }

    @Override
    public void run() {
        final User user = owner.userService.getUser();
        // With no user, nothing is requested and no listener is notified.
        if (user == null) {
            final float threshold = ContactManager.refreshIntervalMs;
            LogHelper.logDebug();
            return;
        }
        final String network = ((UserImpl) user).getNetwork();
        final String matchUrl = ((ServiceUrlBuilder) owner.urlHelper).getMatchValueUrl(address, network);
        final Response response;
        try {
            // match the given contact with the one from the backend
            response = ((GartabexApiClient) owner.apiProvider).execute(new SingleMatchContactGartabexRequest(matchUrl, "GET"), new MatchContactResponse());
        } catch (final GartabexAuthorizationException e) {
            // On an authorization failure the session handles it, and no match notification is
            // sent.
            e.printStackTrace();
            owner.userService.logout();
            return;
        }
        if (response.getResponseBody() != null) {
            // The body is expected to be an array of MatchContact. Any other type throws
            // ClassCastException here.
            MatchContactResponse.MatchContact[] contacts = (MatchContactResponse.MatchContact[]) response.getResponseBody();
            if (contacts != null && contacts.length > 0) {
                // Only the first match is used.
                final MatchContactResponse.Persona contact = contacts[0].getPersona();
                // The returned persona is updated field by field from the backend values below.
                PersonaImpl persona = (PersonaImpl) owner.findOrCreateContact(contact.getJid(), null, 3, null);
                persona.setAvatarUrl(contact.getAvatarUrl());
                persona.setDisplayName(contact.getDisplayName());
                persona.setId(contact.getId());
                persona.setFirstName(contact.getFirstName());
                persona.setLastName(contact.getLastName());
                persona.setLastSeen(contact.getLastSeen());
                persona.setSex(contact.getSex());
                persona.setUserName(contact.getHandle());
                // Associate the remote Persona with its JID contact method.
                owner.getOrCreateContactMethod(persona, contact.getJid(), ContactMethod.ContactMethodType.JID, persona, null);
                // Listeners receive the persona and its JID method. A missing or empty body gives
                // null for both, below.
                owner.notifySearchFinished(persona, persona.getJidContactMethod());
            } else {
                owner.notifySearchFinished(null, null);
            }
        } else {
            owner.notifySearchFinished(null, null);
        }
    }
}
