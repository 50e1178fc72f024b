/*
 * Abstract single-pane activity base that adds one behavior: the search key opens community search
 * for a logged-in user.
 */
package com.lorlavel.tplib.view.community;

import android.view.KeyEvent;

import com.lorlavel.textplus.view.BaseSinglePaneActivity;
import com.lorlavel.tplib.view.search.BaseSearchTabActivity;

public abstract class BaseCommunityAbuseActivity extends
        BaseSinglePaneActivity {

    //
    // Activity
    //
    public BaseCommunityAbuseActivity() {
        super();
    }

    //
    // Activity
    //

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;

        // Only search with a logged-in user is consumed here, opening the community tab of search;
        // all other keys, and search while logged out, take the superclass result.
        if(keyCode == KeyEvent.KEYCODE_SEARCH &&
                app.getUserPrefs().isLoggedIn()) {
            pushActivity(BaseSearchTabActivity.getIntent(this, BaseSearchTabActivity.SearchTab.COMMUNITY_TAB));
        } else {
            handled = super.onKeyDown(keyCode, event);
        }

        return handled;
    }
}
