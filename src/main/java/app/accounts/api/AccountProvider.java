package app.accounts.api;

import app.services.ConnectivityListener;

/**
 * The device side of the user's account (Account): where the device is.
 */
public interface AccountProvider extends ConnectivityListener {
}
