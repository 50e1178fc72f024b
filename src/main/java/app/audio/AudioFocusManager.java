package app.audio;

import app.services.AppServices;
import app.services.ConnectivityListener;

/**
 * The session's notification side (NotificationHelper): it follows the app's lifecycle and is
 * torn down with the session.
 */
public interface AudioFocusManager extends AppServices.LifecycleListener, ConnectivityListener {
}
