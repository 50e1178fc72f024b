/*
 * Hosts UpdateNameFragment in root_view under the fragment's own TAG, with the theme set before
 * super.onCreate and the layout set before the fragment is added.
 */
package com.gartabex.android.activity;

import android.os.Bundle;

import com.lorlavel.textplus.R;
import com.gartabex.android.fragment.UpdateNameFragment;

public class UpdateNameActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setAppTheme();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_name);
        addFragmentIfNeeded(R.id.root_view, UpdateNameFragment.getInstance(), UpdateNameFragment.TAG);
    }
}
