package com.lorlavel.textplus.view.convo;

import androidx.fragment.app.Fragment;

import com.lorlavel.textplus.view.BaseSinglePaneActivity;

/**
 * Host of one chat conversation's posts (extra "convoId").
 */
public class ConvoPostsActivity extends BaseSinglePaneActivity {

    @Override
    protected Fragment onCreatePane() {
        return new ConvoPostsFragment();
    }
}
