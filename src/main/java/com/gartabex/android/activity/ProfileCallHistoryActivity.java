/*
 * Shows one conversation partner's call history in a fragment built from extras, with a custom
 * status bar colour. It also prepares an interstitial ad request that back or up navigation uses
 * later. Navigation shows that ad only when the screen was opened from a notification and the ad
 * is ready; otherwise it goes to the home screen's calls tab.
 */
package com.gartabex.android.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

import com.lorlavel.textplus.R;
import com.google.android.play.core.assetpacks.h2_2;
import com.gartabex.android.GartaBexApplication;
import com.gartabex.android.fragment.UserCallHistoryFragment;

import ads.EarningService;
import app.ads.interstitial.InterstitialAdCookie;

public class ProfileCallHistoryActivity extends BaseActivity {

	private static final String TAG = "ProfileCallHistoryActivity";
	/**
	 * These empty defaults survive only when the intent has no extras; with extras, a missing key
	 * makes getString return null.
	 */
	private String otherPartyAddress = "";
	private String conversationId = "";

	public InterstitialAdCookie interstitialAdCookie;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setAppTheme();
		super.onCreate(savedInstanceState);
		if (isRelogNeeded()) {
			return;
		}

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			otherPartyAddress = bundle.getString("otherPartyAddress");
			conversationId = bundle.getString("conversationId");
		}

		setContentView(R.layout.activity_profile_call_history);
		addFragmentIfNeeded(R.id.layout_profile_fragment_container, UserCallHistoryFragment.getInstance(otherPartyAddress, conversationId), "UserCallHistoryFragment");

		Window window = getWindow();
		// Translucent status must be cleared and bar drawing enabled, or setStatusBarColor has no
		// visible effect.
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.setStatusBarColor(getResources().getColor(R.color.radio_button_unselected_color));

		// The cookie is created only after the relog check passes, so it stays null if onCreate
		// returned early.
		interstitialAdCookie  = ((GartaBexApplication) getApplication()).appStateTracker.createRequest(getApplicationContext(), this);
		// When h2_2.f is false for the signed-in user, this cookie's ad is closed straight away.
		if (!h2_2.f(gartaBexAPI.getUserService().getLoggedInUser())) {
			((EarningService) gartaBexAPI.getEarningService()).closeAd(interstitialAdCookie);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				handleBackNavigation();
				break;
			default:
				break;
		}
		// After a home press is handled, the item still goes to the superclass.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// The default back handling runs first, and the ad-or-home navigation follows it.
		super.onBackPressed();
		handleBackNavigation();
	}

	private void handleBackNavigation() {
		if (getIntent() != null) {
			boolean isFromNotification = getIntent().getBooleanExtra("com.gartabex.android.activity.BUNDLE_NAVIGATION", false);
			// Both conditions must hold; for example, a notification launch whose ad is not ready
			// still goes to the calls tab.
			if (isFromNotification && ((EarningService) gartaBexAPI.getEarningService()).isReady(interstitialAdCookie)) {
				((EarningService) gartaBexAPI.getEarningService()).showAd(interstitialAdCookie);
			} else {
				navigateHomeScreen(HomeActivity.TAB_CALLS);
			}
		} else {
			// Without an intent there is no notification flag to check, so the calls-tab fallback
			// is used.
			navigateHomeScreen(HomeActivity.TAB_CALLS);
		}
	}
}
