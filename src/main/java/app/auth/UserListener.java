package app.auth;

import com.gartabex.data.User;

/**
 * An AuthListener for callers that want only some of the callbacks; the others do nothing.
 */
public abstract class UserListener implements AuthListener {

    @Override
    public void onLoginSuccess(User user) {
    }

    @Override
    public void onLoginFailed(int errorCode, int reason) {
    }

    @Override
    public void onLoggedOut(User user, int reason) {
    }

    @Override
    public void onLogoutFailed(int errorCode, int reason) {
    }

    @Override
    public void onAuthenticationUpdated(AuthState authState) {
    }
}
