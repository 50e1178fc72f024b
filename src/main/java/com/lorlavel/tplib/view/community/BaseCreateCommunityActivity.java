/*
 * Sends the Search key on the create-community screen to the community search tab when the user is
 * logged in. Every other key, including Search when logged out, goes to the base activity.
 */
package com.lorlavel.tplib.view.community;

import android.view.KeyEvent;

import com.lorlavel.textplus.view.BaseSinglePaneActivity;
import com.lorlavel.tplib.view.search.BaseSearchTabActivity;

public abstract class BaseCreateCommunityActivity extends BaseSinglePaneActivity {
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;

        if (keyCode == KeyEvent.KEYCODE_SEARCH && app.getUserPrefs().isLoggedIn()) {
            pushActivity(BaseSearchTabActivity.getIntent(this, BaseSearchTabActivity.SearchTab.COMMUNITY_TAB));
            handled = true;

        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }
}
