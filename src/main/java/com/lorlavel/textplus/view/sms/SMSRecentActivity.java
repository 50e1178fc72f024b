package com.lorlavel.textplus.view.sms;

import androidx.fragment.app.Fragment;

import com.lorlavel.textplus.view.BaseSinglePaneActivity;

/**
 * Host of the recent-numbers picker of SMS compose.
 */
public class SMSRecentActivity extends BaseSinglePaneActivity {

    @Override
    protected Fragment onCreatePane() {
        return new SMSRecentFragment();
    }
}
