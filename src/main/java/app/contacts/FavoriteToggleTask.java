package app.contacts;

import com.gartabex.android.database.ConversationDatabase;
import com.gartabex.data.ContactMethod;
import com.gartabex.data.impl.ContactMethodImpl;
import com.gartabex.data.impl.FavoriteImpl;
import com.gartabex.util.LogHelper;

import app.contacts.api.ContactListener;

/**
 * Clears a contact method as favorite: cache, list, in-memory flag and database, all under
 * favoritesLock.
 */
public final class FavoriteToggleTask implements Runnable {

	public final ContactManager owner;
	public final ContactMethod contactMethod;

	public FavoriteToggleTask(final ContactManager owner, final ContactMethod contactMethod)
	{
		this.owner = owner;
		this.contactMethod = contactMethod;
	}

	@Override
	public void run()
	{
		boolean wasFavorite = false;
		synchronized(owner.dataLock)
		{
			// build the favorite entry for this contact method
			final FavoriteImpl favorite = new FavoriteImpl(
				contactMethod.getContact().getContactLookupKey(),
				contactMethod.getAddress(),
				contactMethod.getContactMethodType(),
				owner.userService.getUser().getCurrentPersona().getJidContactMethod().getAddress());
			// the favorite may not be in the cache
			if(owner.favorites.contains(favorite))
			{
				// if it is in the cache we need to remove it from there
				owner.favorites.remove(favorite);
				// Only a cache hit leads to notifying listeners. List, flag and database are
				// cleared either way.
				wasFavorite = true;
			}
			// remove this contact method from the favorites list
			owner.contactMethods.remove(contactMethod);
			// mark it not a favorite
			((ContactMethodImpl) contactMethod).setFavorite(false);
			// favorites change propagate to database
			((ConversationDatabase) owner.adEvents).removeFavorite(favorite);
			final float threshold = ContactManager.refreshIntervalMs;
			LogHelper.logDebug();
		}
		// Listeners are notified after favoritesLock is released. Each callback is queued on the
		// callback executor rather than called here.
		if(wasFavorite)
		{
			// notify the listeners that the favorites changed
			synchronized(owner.listeners)
			{
				// Holding the listeners lock keeps the list from changing while callbacks are
				// queued.
				for (final ContactListener listener : owner.listeners)
				{
					owner.dispatcher.post(new Runnable()
					{
						@Override
						public void run()
						{
							listener.onFavoritesUpdated();
						}
					});
				}
			}
		}
	}
}
