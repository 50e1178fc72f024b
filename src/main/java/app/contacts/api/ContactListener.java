package app.contacts.api;

import com.gartabex.data.Contact;
import com.gartabex.data.ContactMethod;
import com.gartabex.data.Persona;

import java.util.List;

/**
 * Receives the contact manager's events; the manager posts each call through its dispatcher.
 */
public interface ContactListener {
    void onContactsLoaded(List<Contact> contacts);

    void onContactsUpdated(List<Contact> contacts);

    void onContactUpdated(Contact contact);

    void onContactMethodUpdated(ContactMethod contactMethod);

    void onFavoritesContactsLoaded(List<ContactMethod> favoriteContacts);

    void onFavoritesUpdated();

    void onFrequentPeopleLoaded(List<ContactMethod> frequentPeople);

    void onPersonasLoaded(List<Persona> personas);

    void onSearchFinished(Persona persona, ContactMethod matchedNumber);

    /** The device contacts were matched to app users (ContactManager.refreshMatches). */
    default void onContactsMatchCompleted() {
    }

    /** One device contact was matched to an app user. */
    default void onContactMatchCompleted(Contact contact) {
    }
}
