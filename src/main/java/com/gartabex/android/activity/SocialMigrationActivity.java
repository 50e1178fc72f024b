/*
 * Shows the social-upgrade screen: it applies the app theme, inflates the shared base layout, adds
 * a SocialMigrationFragment to its fragment container and then sets up the action bar.
 */
package com.gartabex.android.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.lorlavel.textplus.R;
import com.gartabex.android.fragment.SocialMigrationFragment;

public final class SocialMigrationActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setAppTheme();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_layout);

        // only add the fragment the first time the activity is created.
        final Fragment socialMigrationFragment = new SocialMigrationFragment();
        // The fragment's simple class name serves as its tag.
        final String socialMigrationFragmentTag = SocialMigrationFragment.class.getSimpleName();
        addFragmentIfNeeded(R.id.layout_fragment_container, socialMigrationFragment,
                socialMigrationFragmentTag);

        setUpActionBar();
    }

    /**
     * Overrides the base title hook with the upgrade_to_social string resource.
     */
    @Override
    public String actionBarTitle() {
        return getString(R.string.upgrade_to_social);
    }
}
