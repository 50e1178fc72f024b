/*
 * Registers this device for a social sign-in token on the thread that runs it. The registration
 * listener is called directly on that thread, either with the full response or with a mapped error
 * code. The service supplies the API client and the logout step.
 */
package app.account;

import app.auth.RegistrationListener;
import app.gartabex.GartabexApiClient;
import com.gartabex.exceptions.GartabexAuthorizationException;
import com.gartabex.network.responses.DeviceListResponse;
import com.gartabex.network.responses.RegistrationResponse;

/**
 * Runnable that registers the device through the API client and reports
 * the result to the registration listener.
 */
public final class DeviceRegistrationTask implements Runnable {
    /**
     * Source of the API client and of logout after an authorization failure.
     */
    public final UserServiceImpl service;
    public final String socialIdToken;
    public final String countryCode;
    public final String languageCode;
    public final String appName;
    /**
     * The device description is passed to the client exactly as the caller built it.
     */
    public final DeviceListResponse.Device device;
    public final RegistrationListener listener;

    public DeviceRegistrationTask(UserServiceImpl service, String socialIdToken, String countryCode,
                                   String languageCode, String appName,
                                   DeviceListResponse.Device device, RegistrationListener listener) {
        this.service = service;
        this.socialIdToken = socialIdToken;
        this.countryCode = countryCode;
        this.languageCode = languageCode;
        this.appName = appName;
        this.device = device;
        this.listener = listener;
    }

    /**
     * On an authorization failure the stack trace is printed, the user is logged out, and the
     * listener is never called.
     */
    @Override
    public final void run() {
        UserServiceImpl service = this.service;
        RegistrationListener listener = this.listener;
        RegistrationResponse registrationResponse;
        try {
            // Lets the checked exception below be caught
            if (false) {
                throw (GartabexAuthorizationException) null;
            }
            GartabexApiClient client = (GartabexApiClient) service.apiClient;
            registrationResponse = client.registerSocialAuth(this.socialIdToken, this.countryCode, this.languageCode, this.appName, this.device);
        } catch (GartabexAuthorizationException e) {
            e.printStackTrace();
            service.logout();
            return;
        }

        if (registrationResponse.isSuccess()) {
            // The whole response is handed over, so the listener reads whatever registration data
            // it needs from it.
            listener.onRegistrationSuccess(registrationResponse);
        } else {
            // 6008 is the default for any failure code not listed, 400 becomes 6007, and 412 or
            // 422 become 6009. For example, a 500 answer reaches the listener as (6008, 500), with
            // the raw code as the second argument.
            int errorCode = 6008;
            int responseCode = registrationResponse.getResponseCode();
            if (responseCode == 400) {
                errorCode = 6007;
            } else if (responseCode == 412 || responseCode == 422) {
                errorCode = 6009;
            }
            listener.onRegistrationFailed(errorCode, responseCode);
        }
    }
}
