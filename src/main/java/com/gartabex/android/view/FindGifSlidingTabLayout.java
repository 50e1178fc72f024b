package com.gartabex.android.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.lorlavel.textplus.R;

/**
 * The tab bar of the GIF and cut-out pages: each tab shows an icon and its title.
 */
public class FindGifSlidingTabLayout extends SlidingTabLayout {

    /** The title and icon of one tab. */
    public static class FindGifTab {
        final String title;
        final Drawable icon;

        public FindGifTab(String title, Drawable icon) {
            this.title = title;
            this.icon = icon;
        }
    }

    private final SparseArray<String> tabTitles = new SparseArray<>();

    public FindGifSlidingTabLayout(Context context) {
        super(context);
    }

    public FindGifSlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setContentDescription(int position, FindGifTab tab) {
        tabTitles.put(position, tab.title);
        setContentDescription(position, tab.icon);
        showTitle(position);
    }

    @Override
    public void setViewPager(ViewPager viewPager) {
        super.setViewPager(viewPager);
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            showTitle(i);
        }
    }

    private void showTitle(int position) {
        View tab = tabStrip.getChildAt(position);
        if (tab != null && tabTitles.get(position) != null) {
            tab.setContentDescription(tabTitles.get(position));
            View label = tab.findViewById(R.id.tab_title);
            if (label instanceof TextView) {
                ((TextView) label).setText(tabTitles.get(position));
            }
        }
    }
}
