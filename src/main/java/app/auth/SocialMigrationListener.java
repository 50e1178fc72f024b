package app.auth;

import com.gartabex.network.responses.SocialMigrationResponse;

/**
 * Told how moving an account to a social sign-in ended.
 */
public interface SocialMigrationListener {

    void onMigrationSuccess(SocialMigrationResponse response);

    void onMigrationError(SocialMigrationResponse.Error error);
}
