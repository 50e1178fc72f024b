package com.gartabex.android.activity;

import android.os.Bundle;

import com.lorlavel.textplus.R;
import com.gartabex.android.fragment.PayGardenInfoFragment;

/**
 * Hosts the gift-card (PayGarden) information page; the page finishes this screen from either of
 * its buttons.
 */
public class PayGardenInfoActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_layout);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.layout_fragment_container, PayGardenInfoFragment.getInstance(), PayGardenInfoFragment.TAG)
                    .commit();
        }
    }
}
