package app.auth;

import com.gartabex.network.responses.RegistrationResponse;

/**
 * Told how a registration (new account or social sign-in) ended.
 */
public interface RegistrationListener {

    void onRegistrationSuccess(RegistrationResponse response);

    void onRegistrationFailed(int errorCode, int responseCode);
}
