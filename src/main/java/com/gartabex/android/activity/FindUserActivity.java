/*
 * Hosts the user search fragment and seeds it with a search string when the starting intent
 * carries one under INTENT_SEARCH_CONSTRAINT. Up and back presses close the screen with a closing
 * slide animation.
 */
package com.gartabex.android.activity;

import android.os.Bundle;
import android.view.MenuItem;

import com.lorlavel.textplus.R;
import com.gartabex.android.fragment.FindUserFragment;

/**
 * Find user activity class
 */
public class FindUserActivity extends BaseActivity {

    public static final String INTENT_SEARCH_CONSTRAINT = "com.gartabex.android.INTENT_SEARCH_CONSTRAINT";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setAppTheme();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activiry_find_user);
        // Each level is null-checked, so an intent with no extras or no search string falls back
        // to an unseeded fragment.
        if (null != getIntent()
                && null != getIntent().getExtras()
                && null != getIntent().getExtras().getString(INTENT_SEARCH_CONSTRAINT)) {
            addFragmentIfNeeded(R.id.root_layout, FindUserFragment.getInstance(getIntent().getExtras().getString(INTENT_SEARCH_CONSTRAINT)), FindUserFragment.TAG);
        } else {
            addFragmentIfNeeded(R.id.root_layout, FindUserFragment.getInstance(), FindUserFragment.TAG);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's home button closes this screen rather than navigating to a parent
        // activity.
        if (item.getItemId() == android.R.id.home) {
            finish();
            overridePendingTransition(R.anim.slide_in_close, R.anim.slide_out_close);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // When this activity was started for a result, the caller receives RESULT_CANCELED.
        if (null != getCallingActivity()) {
            setResult(RESULT_CANCELED);
            finish();
        }
        overridePendingTransition(R.anim.slide_in_close, R.anim.slide_out_close);
    }
}
