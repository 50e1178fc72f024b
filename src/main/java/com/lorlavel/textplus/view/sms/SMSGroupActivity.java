package com.lorlavel.textplus.view.sms;

import androidx.fragment.app.Fragment;

import com.lorlavel.textplus.view.BaseSinglePaneActivity;

/**
 * Host of the contact-group picker of SMS compose.
 */
public class SMSGroupActivity extends BaseSinglePaneActivity {

    @Override
    protected Fragment onCreatePane() {
        return new SMSGroupFragment();
    }
}
