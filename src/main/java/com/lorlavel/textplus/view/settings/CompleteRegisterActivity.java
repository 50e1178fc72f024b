package com.lorlavel.textplus.view.settings;

import androidx.fragment.app.Fragment;

import com.lorlavel.textplus.view.BaseSinglePaneActivity;

/**
 * Host of the completion of a registration (e-mail, birth date, gender).
 */
public class CompleteRegisterActivity extends BaseSinglePaneActivity {

    @Override
    protected Fragment onCreatePane() {
        return new CompleteRegisterFragment();
    }
}
