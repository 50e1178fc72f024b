package app.contacts;

import app.contacts.api.ContactListener;

import java.util.List;

/**
 * Runnable that hands a loaded persona list to one listener on whichever thread runs it.
 */
public final class PersonasLoadedNotifier implements Runnable {

    public final ContactListener listener;
    public final List personas;

    public PersonasLoadedNotifier(final ContactListener listener, final List personas) {
        this.listener = listener;
        this.personas = personas;
    }

    @Override
    public void run() {
        // The list is passed exactly as given to the constructor. No copy is made here.
        listener.onPersonasLoaded(personas);
    }
}
