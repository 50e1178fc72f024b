/*
 * Records an analytics event on the back key; when the hosted fragment is a BaseTptnFragment it
 * consumes the key, closing this activity in share mode or else returning to the home screen's
 * people tab with the fragment's arguments.
 */
package com.lorlavel.tplib.view.tptn;

import androidx.fragment.app.Fragment;
import android.view.KeyEvent;

import com.lorlavel.tplib.analytics.Analytics;
import com.lorlavel.tplib.util.ActivityHelper;
import com.lorlavel.textplus.view.BaseSinglePaneActivity;

public abstract class BaseTptnActivity extends BaseSinglePaneActivity {

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            app.getAnalytics().record(Analytics.AnalyticsEvent.SHARE_PHONE_NUMBER_BACK, null);
            Fragment fragment = getFragment();
            if (fragment instanceof BaseTptnFragment) {
                if (((BaseTptnFragment)fragment).getShare()) {
                    popActivity();
                } else {
                    popToActivity(ActivityHelper.getHomeIntent(this, ActivityHelper.HomeTabTag.PEOPLE_TAB).putExtras(getFragment().getArguments()));
                }
                return true;
            }
        }

        // Other keys, and a back press while any other fragment is hosted, get the default
        // handling.
        return super.onKeyDown(keyCode, event);
    }

}
