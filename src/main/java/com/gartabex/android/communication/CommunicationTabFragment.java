/*
 * Builds a tab screen with a ViewPager backed by TabPagerAdapter. It holds a conversation list
 * and, only when BaseGartabexApplication.hasMicrophone is true, a call history page, with a
 * TabLayout that mirrors the pages and is colored from the stored theme name. A banner ad adapter
 * is created in onCreate and bound and activated in onCreateView. It is loaded on resume and when
 * the fragment becomes visible, reset on pause and when it becomes hidden, and destroyed in
 * onDestroy. Page selections are pushed into a BehaviorRelay that callers read through
 * getTabSelectedObservable, and setCurrentTab works both before and after the view exists.
 */
package com.gartabex.android.communication;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lorlavel.textplus.R;
import com.google.android.material.tabs.TabLayout;
import com.google.android.play.core.assetpacks.h2_2;
import com.jakewharton.rxrelay2.BehaviorRelay;
import com.gartabex.android.BaseGartabexApplication;
import com.gartabex.android.databinding.FragmentCommunicationTabBinding;
import com.gartabex.android.fragment.BaseFragment;
import com.gartabex.android.fragment.CallHistoryFragment;
import com.gartabex.android.fragment.ConversationListFragment;

import app.ads.banner.BannerAdAdapter;
import app.ads.banner.BannerAdAdapterImpl;

import rewards.earning.EarningServiceImpl;

import java.util.ArrayList;
import java.util.Objects;

import optional.Maybe;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;


/**
 * Hosts the messages and call history tabs.
 */
public class CommunicationTabFragment extends BaseFragment {

    /**
     * Page indices follow the insertion order in setupViewPager: messages first, then call history
     * only when that page is added.
     */
    public final static int MESSAGES = 0;
    public final static int CALL_HISTORY = 1;

    private ViewPager communicationViewPager;
    /**
     * Tab requested through setCurrentTab before the ViewPager exists; onCreateView moves the
     * pager to it and publishes it, and it defaults to the messages page.
     */
    private int initialTab = 0;

    private BannerAdAdapter bannerAdAdapter;

    /**
     * Holds the latest selected page index and replays it to each new subscriber, so a subscriber
     * that arrives after a selection still learns the current tab.
     */
    private final BehaviorRelay<Integer> tabSelectedObservable = BehaviorRelay.create();

    public CommunicationTabFragment() {
        // empty default constructor, required by Android
    }

    @Override
    public void onCreate(@Nullable android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created here rather than in onCreateView because onResume, onPause and onDestroy all use
        // it; onDestroy casts it back to BannerAdAdapterImpl to destroy it.
        bannerAdAdapter = new BannerAdAdapterImpl(requireActivity(), gartaBexAPI, "list_view");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        final FragmentCommunicationTabBinding binding = FragmentCommunicationTabBinding.inflate(inflater, container, false);

        bannerAdAdapter.bindViews(binding.mainContent);
        // The banner is active only when h2_2.e returns false for the current user, and an
        // inactive banner is hidden right away.
        bannerAdAdapter.setActive(!h2_2.e(gartaBexAPI.getUserService().getUser()));
        if (!bannerAdAdapter.getActive()) {
            bannerAdAdapter.hide();
        }

        // Subscribes only when the earning service exposes a non-null ready-state stream; the cast
        // assumes getEarningService returns an EarningServiceImpl.
        Maybe.ofNullable(((EarningServiceImpl) gartaBexAPI.getEarningService()).getReadyState())
                .ifPresent(this::subscribeToFilteredEvents);
        communicationViewPager = binding.communicationViewPager;
        // The adapter is set before setupWithViewPager so the TabLayout can build one tab per page
        // title.
        setupViewPager(communicationViewPager);

        TabLayout tabLayout = binding.communicationTabs;
        tabLayout.setupWithViewPager(communicationViewPager);
        // Without a microphone only the messages page exists, so the tab strip is hidden.
        if (!BaseGartabexApplication.hasMicrophone) {
            tabLayout.setVisibility(View.GONE);
        }
        setupTabTheme(tabLayout);

        // Publish the selected tab to subscribers
        communicationViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

            @Override
            public void onPageSelected(int position) {
                tabSelectedObservable.accept(position);
            }

            @Override public void onPageScrollStateChanged(int state) { }
        });
        // Publishing initialTab directly means the relay holds a value even if no page-change
        // callback fires for this first selection.
        communicationViewPager.setCurrentItem(initialTab);
        tabSelectedObservable.accept(initialTab);
        return binding.getRoot();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ((BannerAdAdapterImpl) bannerAdAdapter).destroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        bannerAdAdapter.reset();
    }

    @Override
    public void onResume() {
        super.onResume();
        bannerAdAdapter.load();
    }

    /**
     * Compares the stored theme name case-insensitively with each theme key string to pick two
     * color resources. The selected color paints the indicator and the selected tab text, and the
     * unselected color paints the other tab text. For example, the true blue key gives the
     * secondary color for unselected and the primary color for selected, and any unmatched name
     * falls through to the final else pair.
     */
    private void setupTabTheme(final TabLayout tabLayout) {

        final String currentThemeKey = gartaBexAPI.getSettingsStore().getThemeName();
        int unselectedColorId = R.color.black_segment_control;
        int selectedColorId = android.R.color.white;
        if (currentThemeKey.equalsIgnoreCase(getString(R.string.theme_key_eclipse))) {
            unselectedColorId = R.color.black_segment_control;
            selectedColorId = android.R.color.white;
        } else if (currentThemeKey.equalsIgnoreCase(getString(R.string.theme_key_true_blue))) {
            unselectedColorId = R.color.true_blue_theme_secondary_color;
            selectedColorId = R.color.true_blue_theme_primary_color;
        } else if (currentThemeKey.equalsIgnoreCase(getString(R.string.theme_key_textplus))) {
            unselectedColorId = R.color.classic_actionbar_color;
            selectedColorId = android.R.color.white;
        } else if (currentThemeKey.equalsIgnoreCase(getString(R.string.theme_key_halloween))) {
            unselectedColorId = R.color.black_segment_control;
            selectedColorId = R.color.halloween_actionbar_color;
        } else if (currentThemeKey.equalsIgnoreCase(getString(R.string.theme_key_winter))) {
            unselectedColorId = R.color.winter_theme_primary_light;
            selectedColorId = R.color.winter_theme_primary_dark;
        } else if (currentThemeKey.equalsIgnoreCase(getString(R.string.theme_key_valentine))) {
            unselectedColorId = R.color.valentine_red_disabled;
            selectedColorId = R.color.valentine_theme_primary_dark;
        } else {
            unselectedColorId = R.color.classic_button_disabled_black;
            selectedColorId = R.color.radio_button_selected_color;
        }
        // Resolved through getContext, which is available here because this runs from onCreateView
        // while the fragment is attached.
        @ColorInt final int selectedColor = ContextCompat.getColor(getContext(), selectedColorId);
        @ColorInt final int unselectedColor = ContextCompat.getColor(getContext(), unselectedColorId);

        tabLayout.setSelectedTabIndicatorColor(selectedColor);
        tabLayout.setTabTextColors(unselectedColor, selectedColor);
    }

    /**
     * Insertion order defines the page indices, so the adapter ends with one page or two. titles
     * and fragments are filled in step so that each index has both a title and a fragment.
     */
    private void setupViewPager(final ViewPager viewPager) {
        // Uses the child fragment manager because the pages are nested inside this fragment.
        final TabPagerAdapter tabPagerAdapter = new TabPagerAdapter(getChildFragmentManager());
        String title = getString(R.string.toolbar_messages);
        ConversationListFragment conversationListFragment = ConversationListFragment.newInstance();
        tabPagerAdapter.titles.add(title);
        tabPagerAdapter.fragments.add(conversationListFragment);

        if (BaseGartabexApplication.hasMicrophone) {
            title = getString(R.string.toolbar_calls);
            CallHistoryFragment callHistoryFragment = CallHistoryFragment.newInstance();
            tabPagerAdapter.titles.add(title);
            tabPagerAdapter.fragments.add(callHistoryFragment);
        }

        viewPager.setAdapter(tabPagerAdapter);
    }

    /**
     * Before onCreateView the pager is null, so the request is stored in initialTab. Afterwards
     * the pager is moved directly, and the page-change listener publishes the change.
     */
    public void setCurrentTab(final int selectedTab) {
        if (communicationViewPager != null) {
            communicationViewPager.setCurrentItem(selectedTab);
        } else {
            initialTab = selectedTab;
        }
    }

    public int getCurrentTab() {
        // Reports 0, the messages page, until the view exists.
        return communicationViewPager != null ? communicationViewPager.getCurrentItem() : 0;
    }

    @Override
    public String getScreenName() {
        String screenName;
        // Any index other than 0 yields the call history screen name.
        if (getCurrentTab() == 0) {
            screenName = "Message";
        } else {
            screenName = "CallHistoryViewController";
        }
        return screenName;
    }

    /**
     * Serves pages from two public parallel lists that the caller fills before setAdapter.
     * Position i returns fragments.get(i) and titles.get(i), so both lists must keep the same
     * length.
     */
    public final class TabPagerAdapter extends FragmentPagerAdapter {

        public final ArrayList<Fragment> fragments = new ArrayList<>();
        public final ArrayList<String> titles = new ArrayList<>();

        public TabPagerAdapter(final FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(final int position) {
            return fragments.get(position);
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(final int position) {
            return titles.get(position);
        }
    }

    public static CommunicationTabFragment newInstance() {
        return new CommunicationTabFragment();
    }

    /**
     * Passes only values accepted by d_2.F, moves to the main thread for the ad call, and
     * registers the subscription through addToDisposables.
     */
    private void subscribeToFilteredEvents(Observable<Boolean> readyState) {
        // Refresh the banner ad whenever a matching event arrives
        addToDisposables(readyState
                .filter(androidx.constraintlayout.core.state.d_2.F)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::refreshBannerAd));
    }

    /**
     * The value is ignored, so each event that passes the filter triggers one banner refresh.
     */
    private void refreshBannerAd(Boolean aBoolean) throws Exception {
        bannerAdAdapter.refresh();
    }

    /**
     * Forwards the visibility hint to the current page and pauses or resumes the banner ad.
     */
    @Override
    public void setUserVisibleHint(final boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Both lookups yield null while the pager does not exist, and in that case only the banner
        // is updated.
        Object currentItem = Maybe.ofNullable(this.communicationViewPager).map(ViewPager::getCurrentItem).value;
        Object pageFragment = (currentItem == null
                ? Maybe.EMPTY
                : Maybe.ofNullable(getPageFragment((Integer) currentItem))).value;
        if (pageFragment != null) {
            ((Fragment) pageFragment).setUserVisibleHint(isVisibleToUser);
        }
        if (isVisibleToUser) {
            // Null-checked because a visibility hint can arrive before onCreate has created the
            // adapter.
            if (bannerAdAdapter != null) {
                bannerAdAdapter.load();
            }
        } else {
            if (bannerAdAdapter != null) {
                bannerAdAdapter.reset();
            }
        }

    }

    /**
     * Assumes the pager adapter is the TabPagerAdapter set in setupViewPager; requireNonNull
     * throws if no adapter has been set.
     */
    private Fragment getPageFragment(final Integer tabNumber) {
        return ((TabPagerAdapter) Objects.requireNonNull(communicationViewPager.getAdapter())).getItem(tabNumber);
    }

    /**
     * Returned as a plain Observable, so callers can subscribe but cannot push values into the
     * relay.
     */
    public Observable<Integer> getTabSelectedObservable() {
        return tabSelectedObservable;
    }

}
