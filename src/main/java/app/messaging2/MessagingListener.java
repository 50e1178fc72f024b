/*
 * Adds no callbacks of its own; it is a ConnectivityListener under a messaging name.
 */
package app.messaging2;

import app.services.ConnectivityListener;

public interface MessagingListener extends ConnectivityListener {
}
