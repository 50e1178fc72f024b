package app.auth;

/**
 * A sign-in method (CAS username and password, or a social account): it holds the tokens, gets
 * tickets and tells its listeners.
 */
public interface AuthListenerRegistry {

    void addListener(AuthListener listener);

    void removeListener(AuthListener listener);

    AuthState getTokenStore();

    /** Starts the sign-in off the calling thread; the outcome reaches the listeners. */
    void scheduleAuth();

    void release();

    /** Gets a new ticket with the refresh token; blocks, so it runs off the main thread. */
    AuthState fetchTicket();

    void registerDevice(String deviceUdid, String network, String pushType);

    /** Logs this device out and drops the session; the outcome reaches the listeners. */
    void logout(String userToken, String deviceId, String pushToken);
}
