package com.lorlavel.textplus.view.user;

import androidx.fragment.app.Fragment;

import com.lorlavel.textplus.view.BaseSinglePaneActivity;

/**
 * Host of another member's details.
 */
public class UserDetailsActivity extends BaseSinglePaneActivity {

    @Override
    protected Fragment onCreatePane() {
        return new UserDetailsFragment();
    }
}
