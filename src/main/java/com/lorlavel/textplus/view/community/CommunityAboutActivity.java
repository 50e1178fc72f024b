package com.lorlavel.textplus.view.community;

import androidx.fragment.app.Fragment;

import com.lorlavel.tplib.view.community.BaseCommunityAboutActivity;

/**
 * Host of {@link CommunityAboutFragment}.
 */
public class CommunityAboutActivity extends BaseCommunityAboutActivity {

    @Override
    protected Fragment onCreatePane() {
        return new CommunityAboutFragment();
    }
}
