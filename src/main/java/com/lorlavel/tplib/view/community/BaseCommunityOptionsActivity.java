/*
 * Handles hardware keys for the community options screen. Back reads the hosted options fragment's
 * current description, join type, invite type and notify value, builds a details-changed result
 * from them and pops this activity with that result's extras and 100. Search opens the community
 * search tab when the user is logged in. Any other key goes to the base activity.
 */
package com.lorlavel.tplib.view.community;

import android.content.Intent;
import androidx.fragment.app.Fragment;
import android.view.KeyEvent;

import com.lorlavel.textplus.view.BaseSinglePaneActivity;
import com.lorlavel.tplib.view.search.BaseSearchTabActivity;

public abstract class BaseCommunityOptionsActivity extends BaseSinglePaneActivity {

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Fragment fragment = getFragment();

            // If the hosted fragment is of another type, Back still counts as handled but nothing
            // is popped.
            if (fragment instanceof BaseCommunityOptionsFragment) {
                BaseCommunityOptionsFragment optionsFragment = (BaseCommunityOptionsFragment)fragment;
                Intent result = BaseCommunityAboutFragment.getDetailsChangedIntent(BaseCommunityOptionsActivity.this, optionsFragment.getDescription(),
                        optionsFragment.getJoinType(), optionsFragment.getInviteType(), optionsFragment.getRcvNotify(), true);
                popActivity(result.getExtras(), 100);
            }
        } else if (keyCode == KeyEvent.KEYCODE_SEARCH && app.getUserPrefs().isLoggedIn()) {
            pushActivity(BaseSearchTabActivity.getIntent(this, BaseSearchTabActivity.SearchTab.COMMUNITY_TAB));
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }
}
