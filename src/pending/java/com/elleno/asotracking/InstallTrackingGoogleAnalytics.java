/*
 * Extends InstallTracking's receive handling by passing the install intent on to two optional
 * receivers, Google Analytics' AnalyticsReceiver and Tapjoy's TapjoyReferralTracker. Both are
 * loaded by reflection, so neither library has to be on the classpath. handleOnReceive runs the
 * superclass handling first, puts the referral string into the intent, then forwards to Google
 * Analytics and then Tapjoy. Each forward catches its own exceptions, so a missing or failing
 * receiver is only logged and the other still runs.
 */
package com.elleno.asotracking;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class InstallTrackingGoogleAnalytics extends InstallTracking {
	private void forwardToGoogleAnalytics(Context context, Intent intent) {
		try {
			// A missing library raises ClassNotFoundException and gets its own log message;
			// instantiation or onReceive failures fall to the generic catch below.
			Class<?> analyticsReceiverType = Class
					.forName("com.google.android.apps.analytics.AnalyticsReceiver");
			BroadcastReceiver analyticsReceiver = (BroadcastReceiver) analyticsReceiverType
					.newInstance();
			analyticsReceiver.onReceive(context, intent);
			Log.d("EllenoTracking",
					"Forwarded install notification to Google Analytics.");
		} catch (ClassNotFoundException ex) {
			Log.e("EllenoTracking",
					"Couldn't load AnalyticsReceiver. Google Analytics not installed?");
		} catch (Exception ex) {
			Log.e("EllenoTracking",
					"Couldn't forward install notification to Google Analytics.",
					ex);
		}
	}

	private void forwardToTapjoy(Context context, Intent intent) {
		try {
			Class<?> trackerType = Class
					.forName("com.tapjoy.TapjoyReferralTracker");
			BroadcastReceiver tapjoyReceiver = (BroadcastReceiver) trackerType
					.newInstance();
			tapjoyReceiver.onReceive(context, intent);
			Log.d("EllenoTracking",
					"Forwarded install notification to Tapjoy.");
		} catch (ClassNotFoundException ex) {
			Log.e("EllenoTracking",
					"Couldn't load TapjoyReferralTracker. Tapjoy not installed?");
		} catch (Exception ex) {
			Log.e("EllenoTracking",
					"Couldn't forward install notification to Tapjoy.", ex);
		}
	}
	
	@Override
	protected void handleOnReceive(Context context, Intent intent, String referralString) {
		super.handleOnReceive(context, intent, referralString);
		// The extra is written before either forward, so both receivers get the same intent with
		// the referral string under "referrer".
		intent.putExtra("referrer", referralString);
		forwardToGoogleAnalytics(context, intent);
		forwardToTapjoy(context, intent);
	}
}
