/*
 * Hosts the learn-more fragment in the support layout and plays the closing slide animation
 * whether the user leaves by the back key or the up button.
 */
package com.gartabex.android.activity;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.view.ClassNames;

import com.lorlavel.textplus.R;
import com.gartabex.android.fragment.LearnMoreFragment;

public class LearnMoreActivity extends BaseActivity {

    /**
     * Tag built by ClassNames.nameWithSuffix from this class and a suffix; addFragmentIfNeeded
     * uses it to find an existing fragment.
     */
    private static final String FRAGMENT_TAG_SUPPORT = ClassNames.nameWithSuffix(LearnMoreActivity.class, new StringBuilder(), ".FRAGMENT_TAG_SUPPORT");

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_close, R.anim.slide_out_close);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setAppTheme();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support);
        addFragmentIfNeeded(R.id.fragment_container, LearnMoreFragment.newInstance(), FRAGMENT_TAG_SUPPORT);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            // Finishes directly and returns true, so the base class does not also handle the up
            // event.
            finish();
            overridePendingTransition(R.anim.slide_in_close, R.anim.slide_out_close);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
