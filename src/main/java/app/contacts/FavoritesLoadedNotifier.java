package app.contacts;

import app.contacts.api.ContactListener;

import java.util.List;

/**
 * Runnable that hands a loaded favorites list to one listener on whichever thread runs it.
 */
public final class FavoritesLoadedNotifier implements Runnable {
    public final ContactListener listener;
    public final List favorites;

    public FavoritesLoadedNotifier(final ContactListener listener, final List favorites) {
        this.listener = listener;
        this.favorites = favorites;
    }

    @Override
    public void run() {
        // The list is passed exactly as given to the constructor. No copy is made here.
        listener.onFavoritesContactsLoaded(favorites);
    }
}
