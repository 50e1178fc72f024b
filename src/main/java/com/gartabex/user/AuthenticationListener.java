package com.gartabex.user;

import app.auth.AuthListener;
import app.auth.AuthState;

import com.gartabex.data.User;

/**
 * Hears sign-in, sign-out and registration of the user: the older form of the user service's
 * AuthListener, so the older services register with it.
 */
public interface AuthenticationListener extends AuthListener {

    @Override
    default void onLoginSuccess(User user) {
        onLoginSuccess(user, false, false);
    }

    @Override
    default void onLoginFailed(int errorCode, int reason) {
        onLoginFailed(errorCode);
    }

    @Override
    default void onLogoutFailed(int errorCode, int reason) {
    }

    @Override
    default void onAuthenticationUpdated(AuthState authState) {
    }

    @Override
    void onLoginSuccess(User user, boolean wasThereUserRegistration, boolean wasUserMigrated);

    @Override
    void onLoginFailed(int errorCode);

    void onLoggedOut(User user, int reason);

    void onRegistrationSuccess();

    void onRegistrationFailed(int errorCode);
}
