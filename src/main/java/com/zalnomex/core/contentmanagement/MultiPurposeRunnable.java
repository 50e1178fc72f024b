package com.zalnomex.core.contentmanagement;

import com.gartabex.exceptions.GartabexAuthorizationException;
import com.gartabex.network.responses.SocialMigrationResponse;

import app.account.UserServiceImpl;
import app.auth.SocialMigrationListener;
import app.gartabex.GartabexApiClient;

/**
 * Every caseIndex casts first, second and third to the user service, the social token and the
 * migration listener. Cases 0 to 3 (the GIF SDK's, Firebase's and an ad SDK's bodies) need
 * internals that stand nowhere.
 */
public final class MultiPurposeRunnable implements Runnable
{
    public final int caseIndex;
    public final Object first, second, third;

    public MultiPurposeRunnable(Object first, Object second, Object third, int caseIndex)
    {
        this.caseIndex = caseIndex;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public void run()
    {
        switch (caseIndex)
        {
            default:
                UserServiceImpl userService = (UserServiceImpl)first;
                String token = (String)second;
                SocialMigrationListener listener = (SocialMigrationListener)third;
                SocialMigrationResponse response;
                try {
                    // An authorization failure reloads the user and gives the listener no
                    // callback.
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

                // Failed responses map 400 to INVALID_SOCIAL_TOKEN and 409 to
                // SOCIAL_ACCOUNT_IN_USE. Every other code maps to UNKNOWN.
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
}
