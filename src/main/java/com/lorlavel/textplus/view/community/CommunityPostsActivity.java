package com.lorlavel.textplus.view.community;

import androidx.fragment.app.Fragment;

import com.lorlavel.tplib.view.community.BaseCommunityPostsActivity;

/**
 * Host of {@link CommunityPostsFragment}.
 */
public class CommunityPostsActivity extends BaseCommunityPostsActivity {

    @Override
    protected Fragment onCreatePane() {
        return new CommunityPostsFragment();
    }
}
