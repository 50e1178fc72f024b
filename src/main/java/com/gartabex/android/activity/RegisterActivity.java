package com.gartabex.android.activity;

import android.os.Bundle;
import android.view.MenuItem;

import com.lorlavel.textplus.R;
import com.gartabex.android.fragment.BaseFragment;
import com.gartabex.android.fragment.RegisterFragment;

/**
 * The sign-up screen the landing pages open: hosts the email registration form.
 */
public class RegisterActivity extends BaseAuthenticationActivity {

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        setAppTheme();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        RegisterFragment fragment = new RegisterFragment();
        Bundle arguments = new Bundle();
        // The form reads whether it was opened from a push, as the login screen does.
        arguments.putBoolean(IS_FROM_PUSH, getIntent() != null && getIntent().getBooleanExtra(IS_FROM_PUSH, false));
        fragment.setArguments(arguments);
        baseFragment = (BaseFragment) addFragmentIfNeeded(R.id.layout_fragment_container, fragment, RegisterFragment.TAG);
        setHomeButtonVisibility(true, true);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            overridePendingTransition(R.anim.slide_in_close, R.anim.slide_out_close);
        }
        return super.onOptionsItemSelected(item);
    }
}
