/*
 * Routes hardware keys for the featured communities screen: Back first lets the fragment step out
 * of a category's contents, and Search opens the community search tab for a logged-in user.
 */
package com.lorlavel.tplib.view.community;

import androidx.fragment.app.Fragment;
import android.view.KeyEvent;

import com.lorlavel.textplus.view.BaseSinglePaneActivity;
import com.lorlavel.tplib.view.search.BaseSearchTabActivity;

public abstract class BaseFeaturedCommunitiesActivity extends BaseSinglePaneActivity
{
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean handled = false;

        switch (keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
                Fragment f = getFragment();
                if (f instanceof BaseFeaturedCommunitiesFragment)
                {
                    BaseFeaturedCommunitiesFragment fragment = (BaseFeaturedCommunitiesFragment) f;
                    // While the top-level category list is showing, Back is left to the default
                    // handling so the activity can close.
                    if (fragment.canGoBack())
                    {
                        fragment.goBack();
                        handled = true;
                    }
                }
                break;
            case KeyEvent.KEYCODE_SEARCH:
                // When the user is logged out, Search is not consumed and falls through to the
                // superclass.
                if (app.getUserPrefs().isLoggedIn())
                {
                    pushActivity(BaseSearchTabActivity.getIntent(this, BaseSearchTabActivity.SearchTab.COMMUNITY_TAB));
                    handled = true;
                }
                break;
        }

        return handled || super.onKeyDown(keyCode, event);
    }
}
