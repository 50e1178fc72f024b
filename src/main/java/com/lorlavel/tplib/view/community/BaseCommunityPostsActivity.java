/*
 * Hosts a community's posts as a sub-activity. Back returns to the activity named by the community
 * list intent through popToActivity, not the default back behavior. Search opens the community
 * search tab when the user is logged in. Other keys go to the base class.
 */
package com.lorlavel.tplib.view.community;

import android.os.Bundle;
import android.view.KeyEvent;

import com.lorlavel.textplus.view.BaseSinglePaneActivity;
import com.lorlavel.tplib.view.search.BaseSearchTabActivity;

public abstract class BaseCommunityPostsActivity extends BaseSinglePaneActivity {
	
	@Override
    protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		getActivityHelper().setupSubActivity();
    }
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            popToActivity(BaseCommunityListFragment.getIntent(this, false));
        } else if (keyCode == KeyEvent.KEYCODE_SEARCH && app.getUserPrefs().isLoggedIn()) {
            pushActivity(BaseSearchTabActivity.getIntent(this, BaseSearchTabActivity.SearchTab.COMMUNITY_TAB));
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }
}
