/*
 * Hosts a single verification screen chosen by the integer type in the launching intent: email
 * verification, or phone verification seeded with an optional address extra. Each screen is added
 * into the root view under its own fragment tag. The static startActivity helper sets only the
 * type, so the address extra comes only from callers that build their own intent.
 */
package com.gartabex.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;


import com.lorlavel.textplus.R;
import com.gartabex.android.fragment.EmailVerificationFragment;
import com.gartabex.android.fragment.PhoneVerificationFragment;

public class VerificationsActivity extends BaseActivity {
    private static final String FRAGMENT_TAG_EMAIL_VERIFICATION = VerificationsActivity.class.getName() + "FRAGMENT_TAG_EMAIL_VERIFICATION";
    private static final String FRAGMENT_TAG_PHONE_VERIFICATION = VerificationsActivity.class.getName() + "FRAGMENT_TAG_PHONE_VERIFICATION";

    public static final String VERIFICATION_TYPE_KEY = "com.gartabex.android.VERIFICATION_TYPE";
    public static final String VERIFICATION_ADDRESS_KEY = "com.gartabex.android.VERIFICATION_ADDRESS_KEY";

    public static final int EMAIL_VERIFICATION = 0;
    public static final int PHONE_VERIFCATION = 1;

    /**
     * Only the type extra is set, so a phone screen started this way always gets the fragment
     * built without an address.
     */
    public static void startActivity(Context context, int verificationType) {
        Intent intent = new Intent(context, VerificationsActivity.class);
        intent.putExtra(VERIFICATION_TYPE_KEY, verificationType);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and before the layout is inflated.
        setAppTheme();
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_verifications);

        Bundle newArgs = getIntent().getExtras();
        // Bundle.getInt returns 0 for an absent key, so an intent without a type opens email
        // verification; a type other than 0 or 1 adds no fragment.
        int verificationType = newArgs.getInt(VERIFICATION_TYPE_KEY);
        final String address = getIntent().getStringExtra(VERIFICATION_ADDRESS_KEY);

        switch(verificationType) {
            case EMAIL_VERIFICATION:
                addFragmentIfNeeded(
                        R.id.root_view,
                        EmailVerificationFragment.newInstance(),
                        FRAGMENT_TAG_EMAIL_VERIFICATION);
                break;
            case PHONE_VERIFCATION:
                // A null or empty address takes the no-argument factory, so an empty-string extra
                // gives the same screen as no extra.
                if (address != null && !address.isEmpty()) {
                    addFragmentIfNeeded(
                            R.id.root_view,
                            PhoneVerificationFragment.newInstance(address),
                            FRAGMENT_TAG_PHONE_VERIFICATION);
                } else {
                    addFragmentIfNeeded(
                            R.id.root_view,
                            PhoneVerificationFragment.newInstance(),
                            FRAGMENT_TAG_PHONE_VERIFICATION);
                }
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            // The action bar's home item closes this activity and reports the item as handled; any
            // other item goes to the base class.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
