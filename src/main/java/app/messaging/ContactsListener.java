/*
 * Reacts to contact-service callbacks for an XmppMessageWrapper. A change to the contact list or
 * to favorites calls XmppMessageWrapper.scheduleRosterPopulate for the owner, and every other
 * callback does nothing.
 */
package app.messaging;

import com.gartabex.data.Contact;
import com.gartabex.data.ContactMethod;
import com.gartabex.data.Persona;

import java.util.List;

import app.contacts.api.ContactListener;

public final class ContactsListener implements ContactListener {

    /**
     * Wrapper passed to each scheduleRosterPopulate call; the constructor sets it once and it is
     * never reassigned.
     */
    public final XmppMessageWrapper owner;

    @Override
    public final void onContactMethodUpdated(ContactMethod contactMethod) {
    }

    @Override
    public final void onContactUpdated(Contact contact) {
    }

    @Override
    public final void onContactsLoaded(List<Contact> contacts) {
    }

    @Override
    public final void onContactsUpdated(List<Contact> updatedContacts) {
        // Uses the same 5.0f argument as onFavoritesUpdated, whereas a new conversation in
        // ConversationListener passes 1.0f.
        XmppMessageWrapper.scheduleRosterPopulate(owner, 5.0f);
    }

    @Override
    public final void onFavoritesContactsLoaded(List<ContactMethod> contactMethods) {
    }

    @Override
    public final void onFavoritesUpdated() {
        XmppMessageWrapper.scheduleRosterPopulate(owner, 5.0f);
    }

    @Override
    public final void onFrequentPeopleLoaded(List<ContactMethod> contactMethods) {
    }

    @Override
    public final void onPersonasLoaded(List<Persona> personas) {
    }

    @Override
    public final void onSearchFinished(Persona persona, ContactMethod contactMethod) {
    }

    public ContactsListener(XmppMessageWrapper owner) {
        this.owner = owner;
    }
}
