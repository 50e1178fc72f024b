package com.lorlavel.textplus.view.sms;

import androidx.fragment.app.Fragment;

import com.lorlavel.textplus.view.BaseSinglePaneActivity;

/**
 * Host of one SMS thread.
 */
public class SMSPostsActivity extends BaseSinglePaneActivity {

    @Override
    protected Fragment onCreatePane() {
        return new SMSPostsFragment();
    }
}
