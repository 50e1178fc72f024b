/*
 * Hosts the password recovery screen by adding a RecoverPasswordFragment to the root container.
 * The fragment is prefilled with a username when the starting intent carries one under USERNAME.
 */
package com.gartabex.android.activity;

import android.os.Bundle;

import com.lorlavel.textplus.R;
import com.gartabex.android.fragment.RecoverPasswordFragment;

public class PasswordRecoverActivity extends BaseActivity {

    /**
     * Intent extra key under which the starting screen passes the username to prefill.
     */
    public static final String USERNAME = "com.gartabex.gartabex.USERNAME";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setAppTheme();
        super.onCreate(savedInstanceState);

        setContentView(R.layout.password_recovery_layout);

        // Both checks are needed: the intent may have no extras, or extras without a username.
        // Either case gets the fragment without a username.
        if ((getIntent().getExtras() != null) && (getIntent().getExtras().getString(USERNAME) != null)) {
            addFragmentIfNeeded(R.id.root, RecoverPasswordFragment.getInstance(getIntent().getExtras().getString(USERNAME)), "RecoverPasswordFragment");
        }
        else {
            addFragmentIfNeeded(R.id.root, RecoverPasswordFragment.getInstance(), "RecoverPasswordFragment");
        }

        setHomeButtonVisibility(false, true);
    }
}
