// Stand-in for FirebaseUI Auth's sign-in outcome (com.firebase.ui.auth.IdpResponse), carried in the
// result intent of KickoffActivity.
package com.firebase.ui.auth;

import android.content.Intent;

public class IdpResponse {

    static final String EXTRA_PROVIDER = "com.firebase.ui.auth.PROVIDER";
    static final String EXTRA_ERROR = "com.firebase.ui.auth.ERROR";

    private final String providerType;
    private final FirebaseUiException error;

    IdpResponse(String providerType, FirebaseUiException error) {
        this.providerType = providerType;
        this.error = error;
    }

    public static IdpResponse fromResultIntent(Intent intent) {
        if (intent == null || (!intent.hasExtra(EXTRA_PROVIDER) && !intent.hasExtra(EXTRA_ERROR))) {
            return null;
        }
        FirebaseUiException error = intent.hasExtra(EXTRA_ERROR)
                ? new FirebaseUiException(intent.getIntExtra(EXTRA_ERROR, 0), "sign-in failed") : null;
        return new IdpResponse(intent.getStringExtra(EXTRA_PROVIDER), error);
    }

    public String getProviderType() {
        return providerType;
    }

    public FirebaseUiException getError() {
        return error;
    }
}
