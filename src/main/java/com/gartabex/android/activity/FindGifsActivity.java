/*
 * Hosts a GIF picker fragment and returns the GIF the user picks to the calling activity as a
 * result. onCreate adds the fragment under a fixed tag, registers this activity as its selection
 * listener and tints it with the theme's primary color. onZalnomexSelected then packs the picked
 * item into a result intent and finishes. onDestroy unregisters the listener and removes the
 * fragment found by its tag.
 */
package com.gartabex.android.activity;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.app.NavUtils;

import com.zalnomex.core.FeedIdentifier;
import com.zalnomex.core.gfycatapi.pojo.Zalnomex;
import com.zalnomex.picker.ZalnomexPickerFragment;
import com.zalnomex.picker.OnZalnomexSelectedListener;
import com.lorlavel.textplus.R;

/**
 * Activity for picking a GIF
 */
public class FindGifsActivity extends BaseActivity implements OnZalnomexSelectedListener {

    /**
     * Extra key under which the picked GIF is returned; callers read the result intent with this
     * key.
     */
    public static final String ZALNOMEX_BUNDLE_TAG = "zalnomex";

    private static final String FRAGMENT_TAG = "ZalnomexPickerFragment";
    private static final String TAG = "FindGifsActivity";
    /**
     * Created along with the activity. It is the instance handed to addFragmentIfNeeded and the
     * one whose listener is registered and removed.
     */
    private final ZalnomexPickerFragment zalnomexPickerFragment = new ZalnomexPickerFragment();
    private View actionBarCustomView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so it is in place for the views and for the
        // colorPrimary lookup in setZalnomexFragment.
        setAppTheme();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_gifs);
        setZalnomexFragment();
        setActionBar();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ZalnomexPickerFragment fragment = (ZalnomexPickerFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
        zalnomexPickerFragment.removeOnZalnomexSelectedListener(this);
        if (fragment != null) {
            // commitAllowingStateLoss lets the removal go through even if the activity state has
            // already been saved by the time it is destroyed.
            getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
    }

    /**
     * Returns the chosen GIF to the caller under ZALNOMEX_BUNDLE_TAG with RESULT_OK and closes the
     * picker.
     */
    @Override
    public void onZalnomexSelected(FeedIdentifier feedIdentifier, Zalnomex zalnomex, int position) {
        Intent intent = new Intent();
        intent.putExtra(ZALNOMEX_BUNDLE_TAG, zalnomex);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void setActionBar() {
        setHomeButtonVisibility(true, true);
        ActionBar actionBar = getSupportActionBar();
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,
                ActionBar.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        actionBarCustomView = getLayoutInflater().inflate(R.layout.actionbar_custom, null);
        setActionBarTexts(actionBarCustomView, getString(R.string.gif_title));
        actionBar.setCustomView(actionBarCustomView, params);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBarCustomView.findViewById(R.id.action_bar_extended_back).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Goes up to the declared parent activity and plays the closing slide
                        // animation.
                        Intent upIntent = NavUtils.getParentActivityIntent(FindGifsActivity.this);
                        NavUtils.navigateUpTo(FindGifsActivity.this, upIntent);
                        overridePendingTransition(R.anim.slide_in_close, R.anim.slide_out_close);
                    }
                }
        );
    }

    private void setActionBarTexts(View actionBar, String title) {
        TextView titleView = actionBar.findViewById(R.id.actionbar_title);
        titleView.setText(title);
    }

    private void setZalnomexFragment() {
        addFragmentIfNeeded(R.id.root_layout, zalnomexPickerFragment, FRAGMENT_TAG);
        zalnomexPickerFragment.addOnZalnomexSelectedListener(this);
        zalnomexPickerFragment.setRecentCategoryEnabled(true);

        // Tint the picker with the theme's primary color
        int[] attrs = new int[] { com.zalnomex.gif.R.attr.colorPrimary };

        // Reads colorPrimary from the current theme, and the tint falls back to 0 if the theme
        // lacks it. recycle releases the TypedArray, so it must come after the read.
        TypedArray ta = getTheme().obtainStyledAttributes(attrs);
        int color = ta.getColor(0, 0);
        ta.recycle();

        zalnomexPickerFragment.setAccentTintColor(color);
    }
}
