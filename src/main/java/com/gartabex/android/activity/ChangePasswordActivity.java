/*
 * Shows the change-password fragment in a themed activity.
 */
package com.gartabex.android.activity;

import android.os.Bundle;

import com.lorlavel.textplus.R;
import com.gartabex.android.fragment.ChangePasswordFragment;

/**
 * Activity to handle changing passwords
 */
public class ChangePasswordActivity extends BaseActivity {

    /**
     * The theme is applied before super.onCreate so that views inflated afterwards pick it up.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        setAppTheme();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        addFragmentIfNeeded(R.id.root_view, ChangePasswordFragment.getInstance(), "ChangePasswordFragment");
    }
}
