package connection;

/**
 * Told how the app's connection stands (device network plus the chat link), for the banner the
 * connecting screens show.
 */
public interface ConnectionListener {

    void onConnecting();

    void onConnected();

    void onConnectivityRestore();

    void onLowConnectivity();

    void onDisconnected();
}
