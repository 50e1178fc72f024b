/*
 * Abstract single-pane activity base whose only added behavior is opening community search from
 * the hardware search key.
 */
package com.lorlavel.tplib.view.community;

import android.view.KeyEvent;

import com.lorlavel.textplus.view.BaseSinglePaneActivity;
import com.lorlavel.tplib.view.search.BaseSearchTabActivity;

public abstract class BaseCommunityAboutActivity extends
        BaseSinglePaneActivity {

    //
    // Activity
    //
    public BaseCommunityAboutActivity() {
        super();
    }

    //
    // Activity
    //

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;

        // Consumed only for the search key with a logged-in user, which opens the search screen on
        // its community tab; any other key, or search while logged out, returns the superclass
        // result.
        if(keyCode == KeyEvent.KEYCODE_SEARCH &&
                app.getUserPrefs().isLoggedIn()) {
            pushActivity(BaseSearchTabActivity.getIntent(this, BaseSearchTabActivity.SearchTab.COMMUNITY_TAB));
        } else {
            handled = super.onKeyDown(keyCode, event);
        }

        return handled;
    }
}
