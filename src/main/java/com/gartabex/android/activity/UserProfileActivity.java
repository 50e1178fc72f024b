package com.gartabex.android.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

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

    /**
     * The profile's photo picker and camera are started from this activity, so their results are
     * handed on to the profile fragment.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment profile = getSupportFragmentManager().findFragmentByTag(UserProfileFragment.TAG);
        if (profile != null) {
            profile.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public String actionBarTitle() {
        return getString(R.string.user_profile);
    }
}
