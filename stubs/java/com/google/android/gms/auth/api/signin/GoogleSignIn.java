// Stand-in for Google sign-in (com.google.android.gms.auth.api.signin.GoogleSignIn).
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }

    /** The account in SignInHubActivity's result; status 12501 (cancelled) without one. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || data.getStringExtra(SignInHubActivity.EXTRA_ACCOUNT_ID) == null) {
            return Tasks.forException(new ApiException(12501, "sign-in cancelled"));
        }
        return Tasks.forResult(new GoogleSignInAccount(data.getStringExtra(SignInHubActivity.EXTRA_ACCOUNT_ID),
                data.getStringExtra(SignInHubActivity.EXTRA_EMAIL), data.getStringExtra(SignInHubActivity.EXTRA_ID_TOKEN)));
    }
}
