package app.connection;

/**
 * Told by the connectivity monitor how the link to the messaging server stands.
 */
public interface ConnectionListener {

    void onConnecting();

    void onConnected();

    void onDisconnected();

    void onLowConnectivity();

    void onConnectivityRestore();
}
