package com.lorlavel.textplus.view.user;

import androidx.fragment.app.Fragment;

import com.lorlavel.textplus.view.BaseSinglePaneActivity;

/**
 * Host of the signed-in user's own details.
 */
public class UserDetailsEditActivity extends BaseSinglePaneActivity {

    @Override
    protected Fragment onCreatePane() {
        return new UserDetailsEditFragment();
    }
}
