package app.contacts.api;

/**
 * The contact store as the session hands it out; callers cast it to ContactManager.
 */
public interface ContactService {
    void destroy();
}
