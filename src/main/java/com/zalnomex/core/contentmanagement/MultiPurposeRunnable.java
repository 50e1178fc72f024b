/*
 * Holds three untyped arguments and an index, and on run forwards them to one of five calls chosen
 * by caseIndex. The types each branch needs are set only by the casts inside run. The branches
 * cover a content-manager call given two Runnables, a command handed on to an executor, an Intent
 * handled before a task is completed, and a social-account migration whose outcome goes to a
 * listener.
 */
package com.zalnomex.core.contentmanagement;

import android.content.Intent;

import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.concurrent.h_2;
import com.google.firebase.messaging.EnhancedIntentService;
import com.inmobi.media.n5_2;
import com.gartabex.exceptions.GartabexAuthorizationException;
import com.gartabex.network.responses.SocialMigrationResponse;

import app.account.UserServiceImpl;
import app.auth.SocialMigrationListener;
import app.gartabex.GartabexApiClient;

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
            case 0:
                UserOwnedContentManagerImpl.u((UserOwnedContentManagerImpl) first, (Runnable) second, (Runnable) third);
                return;

            case 1:
                com.google.firebase.concurrent.g_2 executor = (com.google.firebase.concurrent.g_2) first;
                Runnable command = (Runnable) second;
                h_2.b_2 callback = (h_2.b_2) third;
                // The command is not run on this thread. A wrapper built from the command, the
                // callback and the constant 5 is submitted to the executor held in field c.
                executor.c.execute(new androidx.window.layout.a_2(command, callback, 5));
                return;

            case 2:
                EnhancedIntentService service = (EnhancedIntentService) first;
                Intent intent = (Intent) second;
                TaskCompletionSource<Void> completionSource = (TaskCompletionSource<Void>) third;
                // The finally block completes the task with null even when c throws, so whoever
                // waits on that task is released. The exception still propagates out of run.
                try {
                    service.c(intent);
                } finally {
                    completionSource.setResult(null);
                }
                return;

            case 3:
                n5_2.a((n5_2)first, (String)second, (String)third);
                return;

            // Every index from 4 upward, and any negative index, lands here.
            default:
                UserServiceImpl userService = (UserServiceImpl)first;
                String token = (String)second;
                SocialMigrationListener listener = (SocialMigrationListener)third;
                SocialMigrationResponse response;
                try {
                    // An authorization failure logs the user out and gives the listener no
                    // callback.
                    response = ((GartabexApiClient) userService.apiClient).migrateSocialAccount(token);
                } catch (GartabexAuthorizationException e) {
                    e.printStackTrace();
                    userService.logout();
                    return;
                }

                // A successful response goes only to onMigrationSuccess, and onMigrationError is
                // not also called.
                if (response.isSuccess()) {
                    listener.onMigrationSuccess(response);
                    return;
                }

                SocialMigrationResponse.Error error = SocialMigrationResponse.Error.UNKNOWN;
                int responseCode = response.getResponseCode();
                // A 400 becomes INVALID_SOCIAL_TOKEN and a 409 becomes SOCIAL_ACCOUNT_IN_USE. Any
                // other failing code, for example 500, stays UNKNOWN.
                if (responseCode == 400) {
                    error = SocialMigrationResponse.Error.INVALID_SOCIAL_TOKEN;
                } else if (responseCode == 409) {
                    error = SocialMigrationResponse.Error.SOCIAL_ACCOUNT_IN_USE;
                }
                listener.onMigrationError(error);
        }
    }
}
