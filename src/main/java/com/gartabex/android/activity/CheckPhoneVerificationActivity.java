/*
 * Shows the phone verification fragment, passing along an authentication string that the caller
 * sets through startActivity.
 */
package com.gartabex.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lorlavel.textplus.R;
import com.gartabex.android.fragment.CheckPhoneVerificationFragment;

public class CheckPhoneVerificationActivity extends BaseActivity {

    /**
     * Uses the same extra key string as CheckEmailVerificationActivity, so an authentication value
     * set for one screen can be read by the other.
     */
    public static final String AUTHENTICATION_BUNDLE_KEY = "com.gartabex.android.AUTHENTICATION";


    public static void startActivity(Context originActivity, String authentication) {
        Intent intent = new Intent(originActivity, CheckPhoneVerificationActivity.class);
        intent.putExtra(AUTHENTICATION_BUNDLE_KEY, authentication);
        originActivity.startActivity(intent);
    }


    @Override
    public void onCreate(final Bundle savedInstanceState) {
        setAppTheme();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_verification);

        // Requires the intent to carry extras; getExtras is dereferenced without a check.
        String authentication = getIntent().getExtras().getString(AUTHENTICATION_BUNDLE_KEY);
        addFragmentIfNeeded(R.id.root_view,
                CheckPhoneVerificationFragment.newInstance(authentication),
                CheckPhoneVerificationFragment.TAG);
    }
}
