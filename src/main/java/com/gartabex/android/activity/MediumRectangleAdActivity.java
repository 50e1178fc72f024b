/*
 * Shows a full-screen medium rectangle ad, and finishes at once when the ads service reports none
 * available. The ad view belongs to the ads wrapper and is reused: it is detached from any current
 * parent, added to this screen's root layout, and destroyed and removed again in onDestroy. A
 * remove-ads button logs an analytics event, opens CreditSwapActivity and closes this screen.
 */
package com.gartabex.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.lorlavel.textplus.R;
import com.mopub.mobileads.MoPubView;
import com.gartabex.ads.impl.AdsServiceImpl;
import com.gartabex.android.ads.AdsWrapperImpl;
import com.gartabex.android.analytics.NPAnalyticsWrapperImpl;
import com.gartabex.android.view.FontableButton;
import com.gartabex.util.Logger;

import app.session.SessionHolder;

import java.util.Collections;
import java.util.HashMap;
import java.util.Optional;

public class MediumRectangleAdActivity extends BaseActivity {

    public FontableButton removeAdsButton;
    public View actionBarView;
    public LinearLayout rootView;
    public MoPubView adView;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        setAppTheme();
        super.onCreate(savedInstanceState);
        if (!((AdsServiceImpl) gartaBexAPI.getAdsService()).isMediumRectangleAdAvailable()) {
            Logger.debug("MediumRectangleAdActivity", "no medium rectangle ad available finishing activity");
            // Nothing after this runs, so rootView and adView stay null when onDestroy is reached.
            finish();
        } else {
            setContentView(R.layout.activity_medium_rectangle_ad);
            super.setHomeButtonVisibility(true, true);
            final ActionBar supportActionBar = getSupportActionBar();
            supportActionBar.setElevation(0.0f);
            final ActionBar.LayoutParams actionBarLayout = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            // Inflated without a parent because the action bar attaches it through setCustomView
            // with its own layout params.
            this.actionBarView = LayoutInflater.from(this).inflate(R.layout.actionbar_custom, (ViewGroup) null);
            ((TextView) this.actionBarView.findViewById(R.id.actionbar_title)).setText(this.getString(R.string.native_ad_sponsored_content));
            supportActionBar.setCustomView(this.actionBarView, actionBarLayout);
            supportActionBar.setDisplayShowCustomEnabled(true);
            (this.removeAdsButton = this.findViewById(R.id.medium_rectangle_ad_remove_ads_button)).setText(this.getString(R.string.native_ad_remove_ads_button));
            this.removeAdsButton.setOnClickListener(view -> {
                final HashMap<String, String> map = new HashMap<>(Collections.singletonMap("screenname", "MediumRectangleAdActivity"));
                ((NPAnalyticsWrapperImpl)
                        ((SessionHolder)
                                gartaBexAPI.getSessionHolder())
                                .callback)
                        .trackEvent("fullScreenRemoveAdsTapped", map);
                this.startActivity(new Intent(this, CreditSwapActivity.class));
                // Finishing removes this screen from the back stack, so returning from the credit
                // screen does not show the ad again.
                this.finish();
            });
            this.rootView = this.findViewById(R.id.root_view);
            this.adView = ((AdsWrapperImpl) ((AdsServiceImpl) gartaBexAPI.getAdsService()).adsWrapper).mediumRectangleView;
            if (this.adView != null) {
                // A view can have only one parent, so addView would throw if the shared ad view
                // were still attached elsewhere.
                if (this.adView.getParent() != null) {
                    ((ViewGroup) this.adView.getParent()).removeView((View) this.adView);
                }
                this.rootView.addView((View) this.adView);
                this.adView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onDestroy() {
        // adView is null when no ad was available or the wrapper held none, and then nothing is
        // torn down.
        Optional.ofNullable((Object) this.adView).ifPresent(view -> {
            this.adView.destroy();
            this.rootView.removeView((View) this.adView);
        });
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        menuItem.getItemId();
        return super.onOptionsItemSelected(menuItem);
    }
}
