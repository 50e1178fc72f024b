/*
 * Shows a full-screen native interstitial ad from the ads service, with a sponsored-content action
 * bar and a remove-ads button. onCreate finishes at once when no interstitial is available;
 * otherwise it inflates the layout, sets up the action bar and binds the ad into the root view.
 * Leaving by back, by the home button or by remove-ads asks the ads service to clean up the
 * interstitial. Remove-ads also logs an analytics event and opens the credit swap screen.
 */
package com.gartabex.android.activity;

import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mopub.nativeads.AdapterHelper;
import com.mopub.nativeads.GooglePlayServicesAdRenderer;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.ViewBinder;
import com.lorlavel.textplus.R;
import com.gartabex.android.ads.AdCookie;
import com.gartabex.android.view.FontableButton;
import com.gartabex.util.Logger;

import java.util.HashMap;

/**
 * The NativeInterstitialAdActivity which shows full screen ad
 */
public class NativeInterstitialAdActivity extends BaseActivity{
    private static final String TAG = "NativeInterstitialAdActivity";
    private View actionBarCustomView;
    private FontableButton removeAdsButton;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so that the activity's views are created with
        // it.
        setAppTheme();
        super.onCreate(savedInstanceState);
        // setInterstitialAd casts and uses the native ad without its own check, so this guard
        // keeps it from running when nothing is available. finish plus return skips the rest of
        // onCreate.
        if (!gartaBexAPI.getAdsService().isInterstitialAvailable()) {
            Logger.debug(TAG, "no native ad available finishing activity");
            finish();
            return;
        }
        setContentView(R.layout.activity_native_interstitial);
        setActionBar(this);
        setInterstitialAd();
    }

    private void setInterstitialAd(){
        LinearLayout rootView = (LinearLayout)findViewById(R.id.root_view);
        // set up remove ads button
        removeAdsButton = (FontableButton) rootView.findViewById(R.id.native_interstitial_remove_ads_button);
        removeAdsButton.setText(getString(R.string.native_ad_remove_ads_button));
        removeAdsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeAds();
            }
        });

        AdapterHelper mAdapterHelper = new AdapterHelper(this, 0, 2);
        NativeAd interstitialNativeAd = (NativeAd) gartaBexAPI.getAdsService().getInterstitialNativeAd();
        AdCookie interstitialCookie = (AdCookie) gartaBexAPI.getAdsService().getInterstitialCookie();
        ViewBinder viewBinder = null;
        // A view binder carried in the interstitial cookie takes priority. Without a cookie, the
        // default binder from getViewBinder maps the native_ads_bottom_layout ids.
        if(interstitialCookie!=null){
            viewBinder = interstitialCookie.getViewBinder();
        } else {
            viewBinder = getViewBinder();
        }

        View adView;
        // Ads rendered by GooglePlayServicesAdRenderer give the helper no convert view. Other
        // renderers get a freshly inflated native_ads_bottom_layout to fill.
        if (interstitialNativeAd.getMoPubAdRenderer() instanceof GooglePlayServicesAdRenderer) {
            getLayoutInflater().inflate(R.layout.google_native_ads_bottom_layout, rootView, false);
            adView = mAdapterHelper.getAdView(null, rootView, interstitialNativeAd, viewBinder);
        } else{
            adView = mAdapterHelper.getAdView(getLayoutInflater().inflate(R.layout.native_ads_bottom_layout, rootView, false),
                    rootView, interstitialNativeAd, viewBinder );
        }
        // The ad view is attached only here; inflating with attachToRoot false keeps it from being
        // added twice.
        rootView.addView(adView);
    }

    private void setActionBar(AppCompatActivity activity) {
        ((BaseActivity) activity).setHomeButtonVisibility(true, true);

        ActionBar actionBar = activity.getSupportActionBar();
        // Elevation 0 removes the action bar shadow under the custom view.
        actionBar.setElevation(0);

        ActionBar.LayoutParams params = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.WRAP_CONTENT,
                ActionBar.LayoutParams.WRAP_CONTENT,
                Gravity.RIGHT | Gravity.CENTER_VERTICAL
        );

        // Inflated with a null parent; the layout params passed to setCustomView supply its size
        // and right, centred placement.
        this.actionBarCustomView = LayoutInflater.from(activity).inflate(
                R.layout.actionbar_custom, null);
        setActionBarTexts(this.actionBarCustomView);

        actionBar.setCustomView(this.actionBarCustomView, params);
        // Without this flag the custom view set above would not be shown.
        actionBar.setDisplayShowCustomEnabled(true);
    }

    private void setActionBarTexts(View actionBar) {
        TextView titleField = (TextView) actionBar
                .findViewById(R.id.actionbar_title);

        // use sponsored content for title
        String titleText = this.getString(R.string.native_ad_sponsored_content);

        titleField.setText(titleText);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Cleanup runs after super.onBackPressed has started finishing the activity, matching the
        // cleanup done for the home button.
        adCleanUp();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home: {
                adCleanUp();
                break;
            }
        }
        // Home still goes to the superclass after cleanup, so its normal up navigation runs too.
        return super.onOptionsItemSelected(item);
    }

    private void adCleanUp(){
        // The cleanup result is only logged; nothing else depends on it.
        Logger.debug(TAG , "was adcleanup successful " +
        gartaBexAPI.getAdsService().cleanUpInterstitialAd());
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.debug(TAG , "onPause");
    }

    public ViewBinder getViewBinder() {
        // Default binder, used when the interstitial cookie is null; each id here must exist in
        // native_ads_bottom_layout.
        return new ViewBinder.Builder(R.layout.native_ads_bottom_layout)
                .mainImageId(R.id.native_ad_imageView)
                .titleId(R.id.native_ad_title_textView)
                .textId(R.id.native_ad_body_textView)
                .callToActionId(R.id.native_ad_button)
                .privacyInformationIconImageId(R.id.native_ad_privacy_imageView)
                .build();
    }

    private void removeAds() {
        // Cleanup comes before the analytics event and the credit swap screen. finish then drops
        // this ad screen from the back stack.
        adCleanUp();
        HashMap<String, String> eventInfo = new HashMap<>();
        eventInfo.put("screenname", TAG );
        gartaBexAPI.getNpAnalyticsManager().getNpAnalyticsWrapper().buildLogEvent("fullScreenRemoveAdsTapped", eventInfo);
        Intent intent = new Intent(this, CreditSwapActivity.class);
        startActivity(intent);
        finish();
    }
}
