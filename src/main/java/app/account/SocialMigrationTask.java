package app.account;

import com.gartabex.exceptions.GartabexAuthorizationException;
import com.gartabex.network.responses.SocialMigrationResponse;

import app.auth.SocialMigrationListener;
import app.gartabex.GartabexApiClient;

/**
 * The migration branch of MultiPurposeRunnable (case 4) on its own, for UserServiceImpl: moves the
 * signed-in account to the social account of the token and tells the listener.
 */
public final class SocialMigrationTask implements Runnable {
    public final UserServiceImpl userService;
    public final String token;
    public final SocialMigrationListener listener;

    public SocialMigrationTask(UserServiceImpl userService, String token, SocialMigrationListener listener) {
        this.userService = userService;
        this.token = token;
        this.listener = listener;
    }

    @Override
    public void run() {
        SocialMigrationResponse response;
        try {
            // An authorization failure logs out and gives the listener no callback.
            response = ((GartabexApiClient) userService.apiClient).migrateSocialAccount(token);
        } catch (GartabexAuthorizationException e) {
            e.printStackTrace();
            userService.reloadUser();
            return;
        }
        if (response.isSuccess()) {
            listener.onMigrationSuccess(response);
            return;
        }
        // 400 is an invalid social token, 409 a social account already in use.
        SocialMigrationResponse.Error error = SocialMigrationResponse.Error.UNKNOWN;
        int responseCode = response.getResponseCode();
        if (responseCode == 400) {
            error = SocialMigrationResponse.Error.INVALID_SOCIAL_TOKEN;
        } else if (responseCode == 409) {
            error = SocialMigrationResponse.Error.SOCIAL_ACCOUNT_IN_USE;
        }
        listener.onMigrationError(error);
    }
}
