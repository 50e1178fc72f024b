package app.auth;

import com.gartabex.data.User;

/**
 * Told of sign-in, sign-out and ticket changes.
 */
public interface AuthListener {

    void onLoginSuccess(User user);

    void onLoginFailed(int errorCode, int reason);

    void onLoggedOut(User user, int reason);

    void onLogoutFailed(int errorCode, int reason);

    void onAuthenticationUpdated(AuthState authState);
}
