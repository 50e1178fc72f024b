// Stand-in for FirebaseUI Auth's sign-in screen (com.firebase.ui.auth.KickoffActivity): it signs in
// a stand-in account of the first offered provider with the Firebase Auth stand-in and returns
// RESULT_OK (RESULT_CANCELED when no provider is offered).
package com.firebase.ui.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.firebase.ui.auth.data.model.FlowParameters;
import com.google.firebase.auth.FirebaseAuth;

import java.util.ArrayList;

public class KickoffActivity extends Activity {

    static final String EXTRA_PROVIDERS = "com.firebase.ui.auth.PROVIDERS";

    public static Intent createIntent(Context context, FlowParameters flowParameters) {
        ArrayList<String> providers = new ArrayList<>();
        for (AuthUI.IdpConfig config : flowParameters.providers) {
            providers.add(config.getProviderId());
        }
        return new Intent(context, KickoffActivity.class).putStringArrayListExtra(EXTRA_PROVIDERS, providers);
    }

    /** The result the sign-in screen ends with; also what a test hands back to the caller. */
    public static Intent signIn(Intent request) {
        ArrayList<String> providers = request.getStringArrayListExtra(EXTRA_PROVIDERS);
        if (providers == null || providers.isEmpty()) {
            return null;
        }
        String providerId = providers.get(0);
        FirebaseAuth.getInstance().signIn(providerId.replace('.', '-') + "-user", providerId, null);
        return new Intent().putExtra(IdpResponse.EXTRA_PROVIDER, providerId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent result = signIn(getIntent());
        setResult(result == null ? RESULT_CANCELED : RESULT_OK, result);
        finish();
    }
}
