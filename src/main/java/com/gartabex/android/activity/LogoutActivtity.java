/*
 * Hosts LogOutFragment in the root layout. On back it goes up to the declared parent activity with
 * a closing slide animation, in place of the default back behaviour.
 */
package com.gartabex.android.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NavUtils;

import com.lorlavel.textplus.R;
import com.gartabex.android.fragment.LogOutFragment;

public class LogoutActivtity extends BaseActivity {

    @Override
    public void onBackPressed() {
        Intent upIntent;
        upIntent = NavUtils.getParentActivityIntent(this);
        int sdkVersion = Build.VERSION.SDK_INT;
        // Back is always routed up to the parent, and the default back handling never runs.
        navigateUpTo(upIntent);
        (this).overridePendingTransition(R.anim.slide_in_close, R.anim.slide_out_close);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setAppTheme();
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_logout);

        addFragmentIfNeeded(R.id.root_layout, new LogOutFragment(), LogOutFragment.TAG);

    }
}
