package com.lorlavel.textplus.view.community;

import androidx.fragment.app.Fragment;

import com.lorlavel.textplus.view.BaseSinglePaneActivity;

/**
 * Host of {@link CommunityListFragment}.
 */
public class CommunityListActivity extends BaseSinglePaneActivity {

    @Override
    protected Fragment onCreatePane() {
        return new CommunityListFragment();
    }
}
