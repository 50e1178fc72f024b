package app.network;

/**
 * What the connection banner shows: the device's network combined with the chat link.
 */
public enum NetworkState {
    DISCONNECTED,
    CONNECTING,
    CONNECTED,
    LOW_CONNECTIVITY
}
