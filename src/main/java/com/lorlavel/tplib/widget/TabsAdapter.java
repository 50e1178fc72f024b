package com.lorlavel.tplib.widget;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Tabs over a pager: each tab has a tag, a label and a fragment class made with its arguments when
 * first shown. A listener hears which tab is selected.
 */
public class TabsAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {

    /** Told when the selected tab changes (clicked is false for a change made in code). */
    public interface OnTabSelectionChanged {
        void onTabSelectionChanged(int position, boolean clicked);
    }

    private static final class Tab {
        final String tag;
        final String label;
        final int iconRes;
        final Class<? extends Fragment> fragmentClass;
        final Bundle args;
        Fragment fragment;

        Tab(String tag, String label, int iconRes, Class<? extends Fragment> fragmentClass, Bundle args) {
            this.tag = tag;
            this.label = label;
            this.iconRes = iconRes;
            this.fragmentClass = fragmentClass;
            this.args = args;
        }
    }

    private final FragmentActivity activity;
    private final ViewPager pager;
    private final List<Tab> tabs = new ArrayList<Tab>();
    private OnTabSelectionChanged listener;
    private boolean changingInCode;

    private TabsAdapter(FragmentActivity activity, ViewPager pager) {
        super(activity.getSupportFragmentManager(), BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.activity = activity;
        this.pager = pager;
    }

    public static TabsAdapter newInstance(FragmentActivity activity, ViewPager pager) {
        TabsAdapter adapter = new TabsAdapter(activity, pager);
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(adapter);
        return adapter;
    }

    public void addTab(String tag, String label, int iconRes, Class<? extends Fragment> fragmentClass, Bundle args) {
        tabs.add(new Tab(tag, label, iconRes, fragmentClass, args));
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        Tab tab = tabs.get(position);
        return Fragment.instantiate(activity, tab.fragmentClass.getName(), tab.args);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        tabs.get(position).fragment = fragment;
        return fragment;
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabs.get(position).label;
    }

    public int getCurrentTabIndex() {
        return pager.getCurrentItem();
    }

    public String getTabTagAt(int position) {
        return position >= 0 && position < tabs.size() ? tabs.get(position).tag : null;
    }

    public String getCurrentTabTag() {
        return getTabTagAt(getCurrentTabIndex());
    }

    public Fragment getCurrentFragment() {
        int position = getCurrentTabIndex();
        return position >= 0 && position < tabs.size() ? tabs.get(position).fragment : null;
    }

    public void setCurrentTab(int position) {
        changingInCode = true;
        try {
            pager.setCurrentItem(position);
        } finally {
            changingInCode = false;
        }
    }

    public void setCurrentTabByTag(String tag) {
        for (int i = 0; i < tabs.size(); i++) {
            if (tabs.get(i).tag.equals(tag)) {
                setCurrentTab(i);
            }
        }
    }

    /** With notifyNow, the listener hears the tab selected now at once. */
    public void setTabSelectionListener(OnTabSelectionChanged listener, boolean notifyNow) {
        this.listener = listener;
        if (notifyNow && listener != null) {
            listener.onTabSelectionChanged(getCurrentTabIndex(), false);
        }
    }

    @Override
    public void onPageSelected(int position) {
        if (listener != null) {
            listener.onTabSelectionChanged(position, !changingInCode);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
