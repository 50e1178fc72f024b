package app.contacts.api;

/**
 * The device address-book index the contact manager reads contacts and their methods from.
 */
public interface ContactView extends app.services.ConnectivityListener {
    void destroy();
}
