package app.auth;

import com.gartabex.data.User;

/**
 * Told of sign-in, sign-out and ticket changes.
 */
public interface AuthListener {

    void onLoginSuccess(User user);

    void onLoginFailed(int errorCode, int reason);

    /**
     * The older form of the login outcome, told after a sign-in with the older app's token.
     */
    default void onLoginSuccess(User user, boolean wasThereUserRegistration, boolean wasUserMigrated) {
        onLoginSuccess(user);
    }

    default void onLoginFailed(int errorCode) {
        onLoginFailed(errorCode, 0);
    }

    void onLoggedOut(User user, int reason);

    void onLogoutFailed(int errorCode, int reason);

    void onAuthenticationUpdated(AuthState authState);
}
