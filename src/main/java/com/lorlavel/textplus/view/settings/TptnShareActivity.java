package com.lorlavel.textplus.view.settings;

import androidx.fragment.app.Fragment;

import com.lorlavel.textplus.view.BaseSinglePaneActivity;
import com.lorlavel.textplus.view.help.ShareTextPlusFragment;

/**
 * Host of the screen that shares the user's number (e-mail, text, Facebook, Twitter).
 */
public class TptnShareActivity extends BaseSinglePaneActivity {

    @Override
    protected Fragment onCreatePane() {
        return new ShareTextPlusFragment();
    }
}
