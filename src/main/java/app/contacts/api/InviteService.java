package app.contacts.api;

/**
 * The invite sender as the session hands it out; callers cast it to InviteManagerImpl.
 */
public interface InviteService {
}
