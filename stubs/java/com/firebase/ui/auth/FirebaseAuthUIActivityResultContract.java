// Stand-in for FirebaseUI Auth's activity-result contract
// (com.firebase.ui.auth.FirebaseAuthUIActivityResultContract): it launches the sign-in intent and
// reads the result as the app's copy of FirebaseUI's result,
// app.auth2.FirebaseAuthUIAuthenticationResult.
package com.firebase.ui.auth;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;

import app.auth2.FirebaseAuthUIAuthenticationResult;

public class FirebaseAuthUIActivityResultContract extends ActivityResultContract<Intent, FirebaseAuthUIAuthenticationResult> {

    @Override
    public Intent createIntent(Context context, Intent input) {
        return input;
    }

    @Override
    public FirebaseAuthUIAuthenticationResult parseResult(int resultCode, Intent intent) {
        return new FirebaseAuthUIAuthenticationResult(resultCode, IdpResponse.fromResultIntent(intent));
    }
}
