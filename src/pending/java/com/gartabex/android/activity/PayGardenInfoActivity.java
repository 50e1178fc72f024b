package com.gartabex.android.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.lorlavel.textplus.R;
import com.gartabex.android.fragment.PayGardenInfoFragment;

/**
 * Host of the gift-card exchange information (PayGardenInfoFragment); opened from the top-up tab and the giftcardexchange link.
 */
public class PayGardenInfoActivity extends BaseActivity {

    private static final String TAG = PayGardenInfoActivity.class.getName();

    public Fragment fragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setAppTheme();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_host);
        fragment = addFragmentIfNeeded(R.id.fragment_container, PayGardenInfoFragment.getInstance(), TAG);
    }
}
