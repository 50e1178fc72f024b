/*
 * Presents AppOnboard game demos as an earning provider. init must run before showGameDemo: it
 * stores the listener, chooses the app and zone IDs from resources by currency, and tags
 * impressions with the user ID and a test-environment flag. It then initializes the SDK for the
 * cookie's activity. showGameDemo shows the stored zone when the SDK reports it ready. The shared
 * presentation listener reports the outcome to the stored earning listener. Video and offer wall
 * methods do nothing.
 */
package com.gartabex.android.earning;

import android.content.Context;

import com.apponboard.sdk.AppOnboard;
import com.apponboard.sdk.AppOnboardPresentationListener;
import com.apponboard.sdk.AppOnboardPresentationResult;
import app.ads.EarningCallbackListener;
import app.services.AppServices;
import com.gartabex.ads.EarningCookie;
import com.gartabex.ads.EarningServiceListener;
import com.gartabex.ads.EarningsWrapper;
import com.gartabex.android.GartaBexApplication;
import com.lorlavel.textplus.R;
import com.gartabex.configuration.FirebaseConfigService;
import com.gartabex.network.UrlHelper;
import com.gartabex.util.Logger;

import java.util.Date;

public class AppOnboardEarning implements EarningsWrapper {
	
	private static String TAG = AppOnboardEarning.class.getSimpleName();
	
	private String appId = null;
	private String zoneId = null;
	
	private EarningServiceListener earningServiceListener;

	/**
	 * One shared instance serves every presentation, so results always go to the listener stored
	 * by the latest init.
	 */
	private AppOnboardPresentationListener appOnboardPresentationListener = new AppOnboardPresentationListener() {

		@Override
		public void onAppOnboardPresentationFinished(AppOnboardPresentationResult result) {
			
			// A null result counts as a failure and is reported as GAME_DEMO_FAILED.
			if(result != null && result.success()) {
				Logger.debug(TAG, "onAppOnboardPresentationFinished – success!");
				earningServiceListener.onGameDemoFinished();
			} else {
				earningServiceListener.onGameDemoError(EarningServiceListener.EarningErrorCode.GAME_DEMO_FAILED);
			}
		}
	};
	
	@Override
	public void init(EarningCookie earningCookie, EarningServiceListener earningServiceListener, String unitId, String uid, String currency, String unUsed1, String unusedApplicationID, Date date) {
		
		// The listener passed in is told about the failure before the exception is thrown, so the
		// caller's flow is notified even though init aborts.
		if (!(earningCookie instanceof EarningCallbackListener)) {
			earningServiceListener.onRewardedVideoShowFailed(EarningServiceListener.EarningErrorCode.FAILED);
			throw new IllegalArgumentException("The first parameter has to be an EarningCookie");
		}
		
		EarningCallbackListener earningsCookieImplementation = (EarningCallbackListener)earningCookie;
		Context context = earningsCookieImplementation.getContext();
		
		this.earningServiceListener = earningServiceListener;
		
		appId = context.getResources().getString(R.string.apponboard_app_id);
		
		// Only "CAD" selects the Canadian zone, and every other currency falls back to the USD
		// zone. A null currency makes the string switch throw NullPointerException.
		switch (currency) {
		
		case "CAD":
			zoneId = context.getResources().getString(R.string.apponboard_cad_zone_id);
			break;
		
		default:
			zoneId = context.getResources().getString(R.string.apponboard_usd_zone_id);
			break;
		}
		
		AppOnboard.setCustomImpressionData("uid", uid);

		UrlHelper.Environments environment = null;
		AppServices gartaBexAPI = ((GartaBexApplication) earningsCookieImplementation.getContext().getApplicationContext()).getGartaBexAPI();
		if (gartaBexAPI != null && gartaBexAPI.getSettingsStore() != null) {
			environment = gartaBexAPI.getSettingsStore().getEnvironment();
		}
		// This is true only for QA_N1 or SANDBOX. If the hub or its settings store is missing,
		// environment stays null and the flag is false.
		AppOnboard.setCustomImpressionData("development", environment == UrlHelper.Environments.QA_N1 || environment == UrlHelper.Environments.SANDBOX);

		// Init AppOnboard
		AppOnboard.init(earningsCookieImplementation.getActivity(), appId, zoneId);
	}

	@Override
	public void destroy() {
		Logger.debug(TAG, "destroy");
	}

	@Override
	public int getVideoAdPriority() {
		// This is a fixed value, and loadVideoAdPriorityFromConfig below leaves it unchanged.
		return -1;
	}

	@Override
	public void loadVideoAdPriorityFromConfig(FirebaseConfigService firebaseConfigService) {

	}

	@Override
	public void onStart(Object o) {

	}

	@Override
	public void onStop(Object o) {

	}

	@Override
	public void onDestroy(Object context) {
		Logger.debug(TAG, "onDestroy()");
	}

	@Override
	public void onPause(Object o) {

	}

	@Override
	public void onResume(Object o) {

	}

	@Override
	public void requestVideo(EarningCookie earningCookie, String s) {

	}

	@Override
	public void showGameDemo(EarningCookie earningCookie, String location) {
		
		// Check earningCookie type
		if(!(earningCookie instanceof EarningCallbackListener)) {
			earningServiceListener.onGameDemoError(EarningServiceListener.EarningErrorCode.GAME_DEMO_FAILED);
			throw new IllegalArgumentException("The first parameters has to be an EarningCookie");
		}
		
		// Check listener
		if(earningServiceListener != null) {
			
			// Check if zone is ready
			if(AppOnboard.isZoneReady(zoneId)) {
				// Show AppOnboard Zone
				AppOnboard.showPresentation(zoneId, appOnboardPresentationListener);
			} else {
				earningServiceListener.onGameDemoError(EarningServiceListener.EarningErrorCode.NO_GAME_DEMO);
			}
			
		} else {
			Logger.debug(TAG, "showGameDemo – earningServiceListener is null");
		}
	}

	@Override
	public void showOfferWall(EarningCookie earningCookie, String location) {

	}

}
