package app.contacts;

import com.gartabex.data.Contact;

import app.contacts2.ContactLookup;

import java.util.ArrayList;
import java.util.List;

/**
 * Attaches contact methods to one contact, then tells listeners the contact was updated.
 */
public final class RemoveContactTask implements Runnable {

    public final ContactManager owner;
    public final Contact contact;

    public RemoveContactTask(final ContactManager owner, final Contact contact) {
        this.owner = owner;
        this.contact = contact;
    }

    @Override
    public void run() {
        // attachContactMethods takes a list, so the single contact is wrapped in one.
        List<Contact> singleContact = new ArrayList<Contact>();
        singleContact.add(contact);
        ((ContactLookup) owner.contactView).attachContactMethods(singleContact);
        // trigger the listeners
        owner.notifyContactUpdated(contact);
    }
}
