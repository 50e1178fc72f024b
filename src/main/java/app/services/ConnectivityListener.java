package app.services;

/**
 * A service the session tears down: ClientSessionManager.destroy calls destroy on each one.
 */
public interface ConnectivityListener {

    void destroy();
}
