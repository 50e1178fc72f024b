package com.lorlavel.textplus.view.community;

import androidx.fragment.app.Fragment;

import com.lorlavel.tplib.view.community.BaseCreateCommunityActivity;

/**
 * Host of {@link CreateCommunityFragment}.
 */
public class CreateCommunityActivity extends BaseCreateCommunityActivity {

    @Override
    protected Fragment onCreatePane() {
        return new CreateCommunityFragment();
    }
}
