package app.accounts.api;

import app.services.ConnectivityListener;

/**
 * The account settings kept on the device (LocalSettings), read by the session's Account.
 */
public interface AccountSource extends ConnectivityListener {
}
