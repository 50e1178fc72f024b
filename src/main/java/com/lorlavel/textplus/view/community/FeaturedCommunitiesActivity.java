package com.lorlavel.textplus.view.community;

import androidx.fragment.app.Fragment;

import com.lorlavel.tplib.view.community.BaseFeaturedCommunitiesActivity;

/**
 * Host of {@link FeaturedCommunitiesFragment}.
 */
public class FeaturedCommunitiesActivity extends BaseFeaturedCommunitiesActivity {

    @Override
    protected Fragment onCreatePane() {
        return new FeaturedCommunitiesFragment();
    }
}
