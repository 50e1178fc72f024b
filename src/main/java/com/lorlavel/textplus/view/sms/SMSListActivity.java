package com.lorlavel.textplus.view.sms;

import androidx.fragment.app.Fragment;

import com.lorlavel.textplus.view.BaseSinglePaneActivity;

/**
 * Host of the SMS thread list.
 */
public class SMSListActivity extends BaseSinglePaneActivity {

    @Override
    protected Fragment onCreatePane() {
        return new SMSListFragment();
    }
}
