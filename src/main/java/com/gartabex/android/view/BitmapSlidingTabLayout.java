package com.gartabex.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.squareup.picasso.Picasso;

/**
 * Sliding tabs whose icons are images loaded from URLs (the sticker packs' tab images), and that
 * tell a listener which tab was tapped.
 */
public class BitmapSlidingTabLayout extends SlidingTabLayout {

    public interface OnTabItemListener {
        void OnTabItemClickListener(int position);
    }

    private final SparseArray<String> tabImageUrls = new SparseArray<>();
    private OnTabItemListener onTabItemListener;

    public BitmapSlidingTabLayout(Context context) {
        super(context);
    }

    public BitmapSlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The image URL of the tab at this position. */
    public void setContentDescription(int position, String imageUrl) {
        tabImageUrls.put(position, imageUrl);
        loadTabImage(position);
    }

    /** Forgets every tab's image. */
    public void resetContentDescription() {
        tabImageUrls.clear();
    }

    public void setOnTabItemListener(OnTabItemListener listener) {
        onTabItemListener = listener;
    }

    @Override
    public void setViewPager(ViewPager viewPager) {
        super.setViewPager(viewPager);
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            loadTabImage(i);
        }
    }

    @Override
    protected void onTabClicked(int position) {
        super.onTabClicked(position);
        if (onTabItemListener != null) {
            onTabItemListener.OnTabItemClickListener(position);
        }
    }

    private void loadTabImage(int position) {
        View tab = tabStrip.getChildAt(position);
        String url = tabImageUrls.get(position);
        if (tab != null && url != null && tab.findViewById(tabViewImageViewId) instanceof ImageView) {
            Picasso.get().load(url).into((ImageView) tab.findViewById(tabViewImageViewId));
        }
    }
}
