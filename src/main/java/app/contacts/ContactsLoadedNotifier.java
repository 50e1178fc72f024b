package app.contacts;

import app.contacts.api.ContactListener;

import java.util.List;

/**
 * Runnable that hands a loaded contact list to one listener on whichever thread runs it.
 */
public final class ContactsLoadedNotifier implements Runnable {

    public final ContactListener listener;
    public final List contacts;

    public ContactsLoadedNotifier(final ContactListener listener, final List contacts) {
        this.listener = listener;
        this.contacts = contacts;
    }

    @Override
    public void run() {
        // The list is passed exactly as given to the constructor. No copy is made here.
        listener.onContactsLoaded(contacts);
    }
}
