/*
 * Abstract single-pane activity base that reroutes the hardware search key to community search
 * when a user is logged in.
 */
package com.lorlavel.tplib.view.community;

import android.view.KeyEvent;

import com.lorlavel.textplus.view.BaseSinglePaneActivity;
import com.lorlavel.tplib.view.search.BaseSearchTabActivity;

public abstract class BaseCommunityInviteActivity extends
        BaseSinglePaneActivity {

    //
    // Activity
    //
    public BaseCommunityInviteActivity() {
        super();
    }

    //
    // Activity
    //

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;

        // Handled here only for the search key while logged in, opening search on its community
        // tab; every other case falls back to the superclass and returns its result.
        if(keyCode == KeyEvent.KEYCODE_SEARCH &&
                app.getUserPrefs().isLoggedIn()) {
            pushActivity(BaseSearchTabActivity.getIntent(this, BaseSearchTabActivity.SearchTab.COMMUNITY_TAB));
        } else {
            handled = super.onKeyDown(keyCode, event);
        }

        return handled;
    }
}
