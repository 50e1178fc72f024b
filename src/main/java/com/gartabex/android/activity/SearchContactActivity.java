/*
 * Hosts contact search by inflating the search layout and placing the instance from
 * SearchContactFragment.getInstance() into root_view, tagged with that fragment's simple class
 * name.
 */
package com.gartabex.android.activity;

import android.os.Bundle;

import com.lorlavel.textplus.R;
import com.gartabex.android.fragment.SearchContactFragment;

/**
 * Activity hosting the fragment for searching contacts
 */
public class SearchContactActivity extends BaseActivity {

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_contacts);
        //--- add SearchContactFragment fragment ---
        addFragmentIfNeeded(R.id.root_view, SearchContactFragment.getInstance(), SearchContactFragment.class.getSimpleName());
    }
}
