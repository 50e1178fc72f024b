package com.gartabex.android.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.lorlavel.textplus.R;
import com.gartabex.android.fragment.CountryPickerFragment;

/**
 * Host of the address-book country picker (CountryPickerFragment); started for a result by the application settings.
 */
public class CountryPickerActivity extends BaseActivity {

    private static final String TAG = CountryPickerActivity.class.getName();

    public Fragment fragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setAppTheme();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_host);
        fragment = addFragmentIfNeeded(R.id.fragment_container, CountryPickerFragment.newInstance(), TAG);
    }
}
