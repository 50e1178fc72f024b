// Stand-in for Google sign-in's account chooser screen: it picks the device's stand-in Google
// account and returns it (with an ID token when the client asked for one).
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class SignInHubActivity extends Activity {

    static final String EXTRA_CLIENT_ID = "com.google.android.gms.auth.api.signin.CLIENT_ID";
    static final String EXTRA_ACCOUNT_ID = "com.google.android.gms.auth.api.signin.ACCOUNT_ID";
    static final String EXTRA_EMAIL = "com.google.android.gms.auth.api.signin.EMAIL";
    static final String EXTRA_ID_TOKEN = "com.google.android.gms.auth.api.signin.ID_TOKEN";

    /** The device's Google account the chooser returns. */
    public static String accountEmail = "user@gmail.example";

    /** The result the chooser ends with; also what a test hands back to the caller. */
    public static Intent signIn(Intent request) {
        String id = Integer.toHexString(accountEmail.hashCode());
        Intent result = new Intent().putExtra(EXTRA_ACCOUNT_ID, id).putExtra(EXTRA_EMAIL, accountEmail);
        if (request.getStringExtra(EXTRA_CLIENT_ID) != null) {
            result.putExtra(EXTRA_ID_TOKEN, "google-id-token:" + id);
        }
        return result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, signIn(getIntent()));
        finish();
    }
}
