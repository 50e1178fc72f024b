package core.client.user.impl;

import android.os.Handler;
import android.os.Looper;

import app.account.PendingLogin;
import app.account.UserServiceImpl;
import app.auth.AuthListener;
import app.auth.RegistrationListener;
import app.auth.providers.CasstTokenProvider;
import app.auth.providers.TpAuthProvider;
import app.gartabex.GartabexApiClient;
import app.main.MainThreadExecutor;
import app.network.ServiceUrlBuilder;

import com.gartabex.exceptions.GartabexAuthorizationException;
import com.gartabex.network.requests.RegistrationGartabexRequest;
import com.gartabex.network.responses.DeviceListResponse;
import com.gartabex.network.responses.RegistrationResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * The registration form's sign-up, run on the user service's executor: creates the account with
 * the e-mail as its username, tells the registration listeners how it went, and signs the new
 * account in as the login screen does.
 */
public final class RegistrationTask implements Runnable {

    private final UserServiceImpl userService;
    private final String password;
    private final String email;
    private final String countryCode;
    private final String locale;
    private final boolean isOptIn;
    private final String network;
    private final DeviceListResponse.Device device;

    public RegistrationTask(UserServiceImpl userService, String password, String email, String countryCode,
                            String locale, boolean isOptIn, String network, DeviceListResponse.Device device) {
        this.userService = userService;
        this.password = password;
        this.email = email;
        this.countryCode = countryCode;
        this.locale = locale;
        this.isOptIn = isOptIn;
        this.network = network;
        this.device = device;
    }

    @Override
    public void run() {
        RegistrationGartabexRequest request = new RegistrationGartabexRequest(userService.urlHelper.getUsersUrl(), "POST",
                email, password, null, null, null, null, countryCode, network, null, locale, isOptIn);
        RegistrationResponse response = new RegistrationResponse();
        try {
            ((GartabexApiClient) userService.apiClient).execute(request, response);
        } catch (GartabexAuthorizationException e) {
            e.printStackTrace();
        }
        final List<RegistrationListener> listeners = new ArrayList<>();
        final List<AuthListener> loginListeners;
        synchronized (userService.loginListeners) {
            loginListeners = new ArrayList<>(userService.loginListeners);
        }
        for (AuthListener listener : loginListeners) {
            if (listener instanceof RegistrationListener) {
                listeners.add((RegistrationListener) listener);
            }
        }
        if (response.isSuccess()) {
            final RegistrationResponse registered = response;
            userService.callbackPoster.post(() -> {
                for (RegistrationListener listener : listeners) {
                    listener.onRegistrationSuccess(registered);
                }
                signIn(listeners);
            });
        } else {
            // 409: the e-mail is already an account's username; 400: the server refused the
            // data; 412 or 422: this version may no longer sign up.
            int responseCode = response.getResponseCode();
            final int errorCode = responseCode == 409 ? 5009 : responseCode == 400 ? 6007
                    : (responseCode == 412 || responseCode == 422) ? 6009 : 6008;
            userService.callbackPoster.post(() -> {
                for (RegistrationListener listener : listeners) {
                    listener.onRegistrationFailed(errorCode, responseCode);
                }
            });
        }
    }

    /** Signs the new account in with the e-mail and password just registered. */
    private void signIn(List<RegistrationListener> listeners) {
        PendingLogin credentials = new PendingLogin(password);
        credentials.username = email;
        TpAuthProvider authProvider = new TpAuthProvider(new MainThreadExecutor(new Handler(Looper.getMainLooper())),
                new ServiceUrlBuilder(), userService.preferences, new CasstTokenProvider());
        for (RegistrationListener listener : listeners) {
            if (listener instanceof AuthListener) {
                authProvider.addListener((AuthListener) listener);
            }
        }
        authProvider.setPendingLogin(credentials);
        userService.sessionManager.setAuthListenerRegistry(authProvider);
        authProvider.scheduleAuth();
    }
}
