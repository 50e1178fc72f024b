// Stand-in for FirebaseUI Auth's activity-result contract
// (com.firebase.ui.auth.FirebaseAuthUIActivityResultContract): it launches the sign-in intent and
// reads the result as the app's copy of FirebaseUI's result, app.auth2.AuthResult2.
package com.firebase.ui.auth;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;

import app.auth2.AuthResult2;

public class FirebaseAuthUIActivityResultContract extends ActivityResultContract<Intent, AuthResult2> {

    @Override
    public Intent createIntent(Context context, Intent input) {
        return input;
    }

    @Override
    public AuthResult2 parseResult(int resultCode, Intent intent) {
        return new AuthResult2(resultCode, IdpResponse.fromResultIntent(intent));
    }
}
