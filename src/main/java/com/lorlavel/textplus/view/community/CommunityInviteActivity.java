package com.lorlavel.textplus.view.community;

import androidx.fragment.app.Fragment;

import com.lorlavel.tplib.view.community.BaseCommunityInviteActivity;

/**
 * Host of {@link CommunityInviteFragment}.
 */
public class CommunityInviteActivity extends BaseCommunityInviteActivity {

    @Override
    protected Fragment onCreatePane() {
        return new CommunityInviteFragment();
    }
}
