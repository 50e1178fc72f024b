package com.gartabex.android.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.lorlavel.textplus.R;

/**
 * Host of the theme and FAB colour picker (ThemePickerFragment); opened from the settings and by
 * the themes link.
 */
public class ThemePickerActivity extends BaseActivity {

    public Fragment themePickerFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setAppTheme();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_host);
        themePickerFragment = addFragmentIfNeeded(R.id.fragment_container, ThemePickerFragment.newInstance(), ThemePickerFragment.TAG);
    }
}
