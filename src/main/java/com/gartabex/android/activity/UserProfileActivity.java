package com.gartabex.android.activity;

import android.os.Bundle;

import com.lorlavel.textplus.R;
import com.gartabex.android.fragment.UserProfileFragment;

/**
 * Hosts the signed-in user's profile (name, avatar, verified numbers and emails).
 */
public final class UserProfileActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setAppTheme();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_layout);
        addFragmentIfNeeded(R.id.layout_fragment_container, new UserProfileFragment(), UserProfileFragment.TAG);
        setUpActionBar();
    }

    @Override
    public String actionBarTitle() {
        return getString(R.string.user_profile);
    }
}
