package com.lorlavel.textplus.view.community;

import androidx.fragment.app.Fragment;

import com.lorlavel.tplib.view.community.BaseCommunityOptionsActivity;

/**
 * Host of {@link CommunityOptionsFragment}.
 */
public class CommunityOptionsActivity extends BaseCommunityOptionsActivity {

    @Override
    protected Fragment onCreatePane() {
        return new CommunityOptionsFragment();
    }
}
