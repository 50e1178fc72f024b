package com.lorlavel.textplus.view.billing;

import androidx.fragment.app.Fragment;

import com.lorlavel.textplus.view.BaseSinglePaneActivity;

/**
 * Host of the screen that buys minutes.
 */
public class PurchaseActivity extends BaseSinglePaneActivity {

    @Override
    protected Fragment onCreatePane() {
        return new PurchaseFragment();
    }
}
