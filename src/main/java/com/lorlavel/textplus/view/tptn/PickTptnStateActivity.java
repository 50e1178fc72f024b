package com.lorlavel.textplus.view.tptn;

import androidx.fragment.app.Fragment;

import com.lorlavel.textplus.view.BaseSinglePaneActivity;

/**
 * Host of the region picker of a new number.
 */
public class PickTptnStateActivity extends BaseSinglePaneActivity {

    @Override
    protected Fragment onCreatePane() {
        return new PickTptnStateFragment();
    }
}
