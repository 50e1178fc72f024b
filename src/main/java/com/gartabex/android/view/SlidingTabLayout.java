package com.gartabex.android.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lorlavel.textplus.R;

/**
 * A tab bar for a ViewPager: one tab view per page (from a custom tab layout, showing the page's
 * icon and its title in the tab's tab_title text), a click selects the page, and the strip follows the pager.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    protected final SlidingTabStrip tabStrip;
    private final SparseArray<Drawable> tabIcons = new SparseArray<>();
    private int tabViewLayoutId;
    protected int tabViewImageViewId;
    private boolean distributeEvenly;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageChangeListener;
    private final InternalPageChangeListener internalPageChangeListener = new InternalPageChangeListener();

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        tabStrip = new SlidingTabStrip(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    public void setCustomTabView(int layoutResId, int imageViewId) {
        tabViewLayoutId = layoutResId;
        tabViewImageViewId = imageViewId;
    }

    public void setDistributeEvenly(boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
    }

    public void setSelectedIndicatorColors(int... colors) {
        tabStrip.setSelectedIndicatorColors(colors);
    }

    /**
     * The icon of the tab at this position.
     */
    public void setContentDescription(int position, Drawable icon) {
        tabIcons.put(position, icon);
        View tab = tabStrip.getChildAt(position);
        if (tab != null) {
            showIcon(tab, icon);
        }
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    public void setViewPager(ViewPager viewPager) {
        tabStrip.removeAllViews();
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(internalPageChangeListener);
        }
        this.viewPager = viewPager;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(internalPageChangeListener);
            populateTabStrip();
        }
    }

    private void populateTabStrip() {
        PagerAdapter adapter = viewPager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View tab = LayoutInflater.from(getContext()).inflate(tabViewLayoutId, tabStrip, false);
            if (distributeEvenly) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tab.getLayoutParams();
                params.width = 0;
                params.weight = 1;
            }
            CharSequence title = adapter.getPageTitle(i);
            if (title != null) {
                tab.setContentDescription(title);
                View label = tab.findViewById(R.id.tab_title);
                if (label instanceof TextView) {
                    ((TextView) label).setText(title);
                }
            }
            showIcon(tab, tabIcons.get(i));
            final int position = i;
            tab.setOnClickListener(v -> onTabClicked(position));
            tabStrip.addView(tab);
            tab.setSelected(i == viewPager.getCurrentItem());
        }
    }

    /** A tap on a tab shows its page. */
    protected void onTabClicked(int position) {
        viewPager.setCurrentItem(position);
    }

    private void showIcon(View tab, Drawable icon) {
        View image = tab.findViewById(tabViewImageViewId);
        if (icon != null && image instanceof ImageView) {
            ((ImageView) image).setImageDrawable(icon);
        }
    }

    private final class InternalPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            tabStrip.onViewPagerPageChanged(position, positionOffset);
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            tabStrip.onViewPagerPageChanged(position, 0f);
            for (int i = 0; i < tabStrip.getChildCount(); i++) {
                tabStrip.getChildAt(i).setSelected(i == position);
            }
            if (pageChangeListener != null) {
                pageChangeListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrollStateChanged(state);
            }
        }
    }
}
