package com.gartabex.android.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.lorlavel.textplus.R;
import com.gartabex.android.fragment.GartaBexGoSimAlertFragment;

/**
 * Host of the Go SIM alert (GartaBexGoSimAlertFragment), shown from the home screen until one of its
 * buttons is tapped. The fragment starts the activation from this activity, so its result goes to the fragment.
 */
public class GartaBexGoSimAlertActivity extends BaseActivity {

    public Fragment fragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setAppTheme();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_host);
        fragment = addFragmentIfNeeded(R.id.fragment_container, new GartaBexGoSimAlertFragment(), GartaBexGoSimAlertFragment.TAG);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        fragment.onActivityResult(requestCode, resultCode, data);
    }
}
