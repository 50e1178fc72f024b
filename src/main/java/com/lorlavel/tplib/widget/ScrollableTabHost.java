package com.lorlavel.tplib.widget;

import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

/**
 * Tabs whose row scrolls sideways. Each tab shows an activity; its indicator is the layout set with
 * {@link #setTabIndicatorResource(int)} before the tab is added, with the label added as text.
 */
public class ScrollableTabHost extends FrameLayout {

    /** A tab: label and the activity it shows. */
    public class ScrollableTabSpec {

        private final TabHost.TabSpec spec;
        private final int indicatorResource;
        private String label;

        ScrollableTabSpec(String tag, int indicatorResource) {
            this.spec = tabHost.newTabSpec(tag);
            this.indicatorResource = indicatorResource;
        }

        public ScrollableTabSpec setIndicator(String label) {
            this.label = label;
            return this;
        }

        public ScrollableTabSpec setContent(Intent intent) {
            spec.setContent(intent);
            return this;
        }

        TabHost.TabSpec build() {
            View indicator = indicatorResource == 0 ? null
                    : LayoutInflater.from(getContext()).inflate(indicatorResource, null);
            if (indicator instanceof ViewGroup) {
                TextView text = new TextView(getContext());
                text.setText(label);
                ((ViewGroup) indicator).addView(text);
                spec.setIndicator(indicator);
            } else {
                spec.setIndicator(label);
            }
            return spec;
        }
    }

    private final TabHost tabHost;
    private int tabIndicatorResource;

    public ScrollableTabHost(Context context, LocalActivityManager activities) {
        super(context);
        tabHost = new TabHost(context);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        HorizontalScrollView scroller = new HorizontalScrollView(context);
        TabWidget tabs = new TabWidget(context);
        tabs.setId(android.R.id.tabs);
        scroller.addView(tabs);
        FrameLayout content = new FrameLayout(context);
        content.setId(android.R.id.tabcontent);
        column.addView(scroller);
        column.addView(content, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        tabHost.addView(column);
        addView(tabHost);
        tabHost.setup(activities);
    }

    public void setTabIndicatorResource(int layout) {
        tabIndicatorResource = layout;
    }

    /** A new tab; it takes the indicator layout set at this time. */
    public ScrollableTabSpec newTabSpec(String tag) {
        return new ScrollableTabSpec(tag, tabIndicatorResource);
    }

    public void addTab(ScrollableTabSpec spec) {
        tabHost.addTab(spec.build());
    }

    public void setCurrentTab(int index) {
        tabHost.setCurrentTab(index);
    }

    public int getCurrentTab() {
        return tabHost.getCurrentTab();
    }
}
