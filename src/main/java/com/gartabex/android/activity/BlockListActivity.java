/*
 * Hosts the block list screen, placing a BlockListFragment in its container under
 * BlockListFragment.TAG, with the theme applied before super.onCreate.
 */
package com.gartabex.android.activity;

import android.os.Bundle;

import com.lorlavel.textplus.R;
import com.gartabex.android.fragment.BlockListFragment;

public final class BlockListActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setAppTheme();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_block_list);
        addFragmentIfNeeded(R.id.layout_fragment_container, BlockListFragment.newInstance(), BlockListFragment.TAG);
    }
}
