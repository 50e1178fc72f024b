/*
 * Lets the user confirm an email address by showing one of two verification fragments, picked by a
 * remote configuration flag. It receives an authentication string and a removal flag through
 * intent extras and passes both to the fragment it creates.
 */
package com.gartabex.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.lorlavel.textplus.R;
import com.gartabex.android.fragment.CheckEmailCodeVerificationFragment;
import com.gartabex.android.fragment.CheckEmailVerificationFragment;

public class CheckEmailVerificationActivity extends BaseActivity {

    public static final String AUTHENTICATION_BUNDLE_KEY = "com.gartabex.android.AUTHENTICATION";

    /**
     * Read with a default of true, so launches through startActivity, which never set it, behave
     * as if removal is allowed.
     */
    public static final String AUTHENTICATION_BUNDLE_ALLOW_REMOVAL = "com.gartabex.android.AUTHENTICATION_BUNDLE_ALLOW_REMOVAL";


    /**
     * Sets only the authentication extra, so the fragment receives the removal flag as true.
     */
    public static void startActivity(Context originActivity, String authentication) {
        Intent intent = new Intent(originActivity, CheckEmailVerificationActivity.class);
        intent.putExtra(AUTHENTICATION_BUNDLE_KEY, authentication);
        originActivity.startActivity(intent);
    }


    @Override
    public void onCreate(final Bundle savedInstanceState) {
        setAppTheme();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_verification);

        // Assumes the activity was started with extras, since they are read without a null check.
        Bundle extras = getIntent().getExtras();
        String authentication = extras.getString(AUTHENTICATION_BUNDLE_KEY);
        boolean addProfileCreated = extras.getBoolean(AUTHENTICATION_BUNDLE_ALLOW_REMOVAL, true);

        // Both branches register under the same tag, so only one of the two fragment types is
        // added to root_view.
        if(gartaBexAPI.getRemoteConfigService().isEmailCodeVerificationEnabled()) {
            addFragmentIfNeeded(R.id.root_view,
                    CheckEmailCodeVerificationFragment.newInstance(authentication, addProfileCreated),
                    "CheckEmailVerificationFragment");
        } else {
            addFragmentIfNeeded(R.id.root_view,
                    CheckEmailVerificationFragment.newInstance(authentication, addProfileCreated),
                    "CheckEmailVerificationFragment");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The action bar home button closes the screen instead of following the parent navigation.
        if (itemId == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
