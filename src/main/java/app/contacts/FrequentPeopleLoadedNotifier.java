package app.contacts;

import app.contacts.api.ContactListener;

import java.util.List;

/**
 * Runnable that hands the frequent people list to one listener on whichever thread runs it.
 */
public final class FrequentPeopleLoadedNotifier implements Runnable {

    public final ContactListener listener;
    public final List people;

    public FrequentPeopleLoadedNotifier(final ContactListener listener, final List people) {
        this.listener = listener;
        this.people = people;
    }

    @Override
    public void run() {
        // The list is passed exactly as given to the constructor. No copy is made here.
        listener.onFrequentPeopleLoaded(people);
    }
}
