package com.lorlavel.textplus.view.billing;

import androidx.fragment.app.Fragment;

import com.lorlavel.textplus.view.BaseSinglePaneActivity;

/**
 * Host of the screen that offers ways to get minutes (offer wall, purchase).
 */
public class GetMinutesActivity extends BaseSinglePaneActivity {

    @Override
    protected Fragment onCreatePane() {
        return new GetMinutesFragment();
    }
}
