package com.lorlavel.textplus.view.help;

import androidx.fragment.app.Fragment;

import com.lorlavel.textplus.view.BaseSinglePaneActivity;

/**
 * Host of the help screen (version and device, online help, e-mail to support).
 */
public class HelpActivity extends BaseSinglePaneActivity {

    @Override
    protected Fragment onCreatePane() {
        return new HelpFragment();
    }
}
