package app.contactmethods;

import app.services.ConnectivityListener;

/**
 * Names conversations after their members (ContactMethodHelper).
 */
public interface ContactMethodsSource extends ConnectivityListener {
}
