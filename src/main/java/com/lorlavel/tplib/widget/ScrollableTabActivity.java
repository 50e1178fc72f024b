package com.lorlavel.tplib.widget;

import android.app.ActivityGroup;
import android.view.ViewGroup;

/**
 * A screen of tabs that each show an activity, with a tab row that scrolls sideways. The tabs are
 * placed under the content the screen sets.
 */
public abstract class ScrollableTabActivity extends ActivityGroup {

    private ScrollableTabHost tabHost;

    public ScrollableTabHost getTabHost() {
        if (tabHost == null) {
            tabHost = new ScrollableTabHost(this, getLocalActivityManager());
            ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
            ViewGroup root = content.getChildCount() > 0 && content.getChildAt(0) instanceof ViewGroup
                    ? (ViewGroup) content.getChildAt(0) : content;
            root.addView(tabHost, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return tabHost;
    }
}
