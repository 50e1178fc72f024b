/*
 * Hosts a ViewPager of imoji pages inside this fragment. onCreateView inflates the layout and
 * builds a pager adapter on the child fragment manager, passing the strings of the emoji array
 * resource. The adapter reports a single page, an ImojiFragment. Each fragment that getItem
 * creates is recorded by position, so getFragment can later return the live page fragment.
 */
package com.gartabex.android.fragment;

import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorlavel.textplus.R;
import com.gartabex.android.view.TextSlidingTabLayout;

import io.imoji.sdk.objects.Imoji;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EmojiTrayFragment extends BaseFragment {

    public static final String TAG = "EmojiTrayFragment";

    private PagerAdapter pagerAdapter;

    public List<Imoji> listOfEmojis;

    private ViewPager pager;
    private TextSlidingTabLayout mSlidingTabLayout;

    /**
     * Plain factory with no arguments.
     */
    public static Fragment getInstance() {
        return new EmojiTrayFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the framework attaches the returned view
        // itself.
        View view = inflater.inflate(R.layout.fragment_emoji_tray, container, false);
        pager= setupViewPager(view);
        bindUiElemenst();
        setSlidingTabs(view);
        return view;

    }


    private void bindUiElemenst() {

    }


    private ViewPager setupViewPager(View view) {
        ViewPager pager = (ViewPager) view.findViewById(R.id.sticker_viewpager);
        String[] emojis=getResources().getStringArray(R.array.emoji);
        // The child fragment manager ties the page fragments to this fragment's lifecycle rather
        // than the activity's.
        pagerAdapter = new PagerAdapter(getChildFragmentManager(), Arrays.asList(emojis));
        pager.setAdapter(pagerAdapter);
        return pager;
    }


    private void setSlidingTabs(View view) {

    }


    private class PagerAdapter extends FragmentPagerAdapter {

        /**
         * Registry of page fragments keyed by position, filled in getItem.
         */
        private final SparseArray<Fragment> stickersFragments = new SparseArray<>();

        private final List<Imoji> listEmojis = new ArrayList<>();

        private PagerAdapter(FragmentManager fragmentManager, List<String> listEmojis) {
            super(fragmentManager);


        }

        @Override
        public Fragment getItem(int position) {

            // FragmentPagerAdapter calls getItem only when no fragment already exists for the
            // position, so the registry holds the instance actually shown.
            Fragment fragment = ImojiFragment.getInstance();
            stickersFragments.put(position, fragment);
            return fragment;

        }

        public Fragment getFragment(int position) {
            // SparseArray.get returns null for a position that getItem has not produced yet.
            return stickersFragments.get(position);
        }

        @Override
        public int getCount() {
            // One page, so position 0 is the only one requested.
            return 1;
        }


    }


}
