// Stand-in for Google sign-in's client (com.google.android.gms.auth.api.signin.GoogleSignInClient).
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

public class GoogleSignInClient {

    private final Context context;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        this.context = context;
        this.options = options;
    }

    /** Opens SignInHubActivity, the stand-in account chooser. */
    public Intent getSignInIntent() {
        return new Intent(context, SignInHubActivity.class)
                .putExtra(SignInHubActivity.EXTRA_CLIENT_ID, options.serverClientId);
    }
}
