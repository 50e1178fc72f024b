/*
 * Adapts Google Sign-In to the Activity Result API. The caller supplies a ready-made sign-in
 * Intent, which is launched unchanged. The returned Intent is turned into a GoogleSignInAccount,
 * or into null when sign-in fails.
 */
package com.gartabex.android.auth;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleAuthActivityResultContract extends ActivityResultContract<Intent, GoogleSignInAccount> {
    private String TAG = GoogleAuthActivityResultContract.class.getSimpleName();
    @NonNull
    @Override
    public Intent createIntent(@NonNull Context context, Intent input) {
        return input;
    }

    @Override
    @Nullable
    public GoogleSignInAccount parseResult(int resultCode, @Nullable Intent intent) {
        // Stays null when the task fails with an ApiException, so callers must treat null as a
        // failed sign-in. The outcome is read from the intent alone, not from resultCode.
        GoogleSignInAccount account = null;
        Task<GoogleSignInAccount> task =  GoogleSignIn.getSignedInAccountFromIntent(intent);
        try {
            account = task.getResult(ApiException.class);
            String audience =  account.getId();
        } catch (ApiException e) {
        }
        return account;
    }
}
