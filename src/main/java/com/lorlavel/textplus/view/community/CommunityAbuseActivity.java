package com.lorlavel.textplus.view.community;

import androidx.fragment.app.Fragment;

import com.lorlavel.tplib.view.community.BaseCommunityAbuseActivity;

/**
 * Host of {@link CommunityAbuseFragment}.
 */
public class CommunityAbuseActivity extends BaseCommunityAbuseActivity {

    @Override
    protected Fragment onCreatePane() {
        return new CommunityAbuseFragment();
    }
}
