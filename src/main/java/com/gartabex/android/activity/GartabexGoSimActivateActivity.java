package com.gartabex.android.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.lorlavel.textplus.R;
import com.gartabex.android.fragment.GartabexGoSimActivateFragment;

/**
 * Host of the Go SIM activation (GartabexGoSimActivateFragment); started for a result by the Go SIM alert.
 */
public class GartabexGoSimActivateActivity extends BaseActivity {

    private static final String TAG = GartabexGoSimActivateActivity.class.getName();

    public Fragment fragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setAppTheme();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_host);
        fragment = addFragmentIfNeeded(R.id.fragment_container, new GartabexGoSimActivateFragment(), TAG);
    }
}
