package com.gartabex.android.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.lorlavel.textplus.R;
import com.gartabex.android.fragment.RemoveAdsFragment;

/**
 * Host of the ad-free purchase screen (RemoveAdsFragment); opened by the removeads link.
 */
public class RemoveAdsActivity extends BaseActivity {

    private static final String TAG = RemoveAdsActivity.class.getName();

    public Fragment fragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setAppTheme();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_host);
        fragment = addFragmentIfNeeded(R.id.fragment_container, RemoveAdsFragment.getInstance(), TAG);
    }
}
