/*
 * Hosts the add-players screen of the RiskyPix invite flow by placing a single fragment in its
 * container. Leaving through either the system back button or the toolbar home button logs the
 * same cancel analytics event and plays the same closing slide animation.
 */
package com.gartabex.android.activity;

import app.session.SessionHolder;
import com.gartabex.android.analytics.NPAnalyticsWrapperImpl;
import android.os.Bundle;
import android.view.MenuItem;

import com.lorlavel.textplus.R;
import com.gartabex.android.fragment.RiskyPixAddPlayersFragment;

import java.util.HashMap;

public class RiskyPixAddPlayersActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        
        // setAppTheme runs before super.onCreate and setContentView, so any theme it sets is in
        // place when the layout is inflated.
        setAppTheme();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_riskypix_add_players);

        // A new fragment instance is built on every onCreate, including after recreation, whether
        // or not addFragmentIfNeeded ends up adding it under TAG.
        addFragmentIfNeeded(R.id.layout_fragment_container, RiskyPixAddPlayersFragment.newInstance(), RiskyPixAddPlayersFragment.TAG);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        HashMap<String, String> backPressedHashmap = new HashMap<String, String>();
        ((NPAnalyticsWrapperImpl) ((SessionHolder) gartaBexAPI.getSessionHolder()).callback).trackEvent("riskyPixInviteCancelTap", backPressedHashmap);
        // This runs after super.onBackPressed, so the closing animation replaces the default
        // transition of the finishing activity.
        overridePendingTransition(R.anim.slide_in_close, R.anim.slide_out_close);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        // The toolbar home item counts as a cancel and finishes the activity; every other item
        // goes to the base class.
        if (item.getItemId() == android.R.id.home) {
            HashMap<String, String> backPressedHashmap = new HashMap<String, String>();
            ((NPAnalyticsWrapperImpl) ((SessionHolder) gartaBexAPI.getSessionHolder()).callback).trackEvent("riskyPixInviteCancelTap", backPressedHashmap);
            finish();
            overridePendingTransition(R.anim.slide_in_close, R.anim.slide_out_close);
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }
}
