package com.gartabex.user;

import com.gartabex.data.User;

/**
 * Hears sign-in, sign-out and registration of the user.
 */
public interface AuthenticationListener {

    void onLoginSuccess(User user, boolean wasThereUserRegistration, boolean wasUserMigrated);

    void onLoginFailed(int errorCode);

    void onLoggedOut(User user, int reason);

    void onRegistrationSuccess();

    void onRegistrationFailed(int errorCode);
}
