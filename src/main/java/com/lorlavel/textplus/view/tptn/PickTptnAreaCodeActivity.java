package com.lorlavel.textplus.view.tptn;

import androidx.fragment.app.Fragment;

import com.lorlavel.textplus.view.BaseSinglePaneActivity;

/**
 * Host of the area-code picker of a new number.
 */
public class PickTptnAreaCodeActivity extends BaseSinglePaneActivity {

    @Override
    protected Fragment onCreatePane() {
        return new PickTptnAreaCodeFragment();
    }
}
