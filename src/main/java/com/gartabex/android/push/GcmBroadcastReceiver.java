/*
 * Receives push broadcasts. When the action is the package-specific notification-opened action, it
 * launches a deep link, taken first from a nested extra bundle with the np scheme prefixed and
 * otherwise from a plain uri extra. Every broadcast, opened or not, is then redirected to
 * PushNotificationService and started as a wakeful service, which holds a wake lock while that
 * service runs. A failure to start is logged, and the result code is set to OK regardless.
 */
package com.gartabex.android.push;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.legacy.content.WakefulBroadcastReceiver;

import com.gartabex.android.activity.HomeActivity;

import com.gartabex.util.Logger;

public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

    public static String TAG = GcmBroadcastReceiver.class.getSimpleName();

    public static String DEEP_LINK_EXTRA_KEY = "uri";
    public static String BUNDLE_EXTRA_KEY = "extra";
    public static String NP_LINK_KEY = "nplink";

    @Override
    public void onReceive ( Context context, Intent intent ) {

        // Both actions are prefixed with the package name, so package a.b matches only
        // a.b.intent.APPBOY_NOTIFICATION_OPENED.
        final String APPBOY_NOTIFICATION_OPENED_ACTION = context.getPackageName() + ".intent.APPBOY_NOTIFICATION_OPENED";
        final String APPBOY_NOTIFICATION_RECEIVED_ACTION = context.getPackageName() + ".intent.APPBOY_PUSH_RECEIVED";
        if(APPBOY_NOTIFICATION_OPENED_ACTION.equals(intent.getAction())){
            // Each step of the chain is checked in turn, so a missing bundle, key or value falls
            // through to the uri extra instead of throwing.
            if( intent.getExtras() != null
                    && intent.getExtras().containsKey(BUNDLE_EXTRA_KEY)
                    && intent.getExtras().getBundle(BUNDLE_EXTRA_KEY) != null
                    && intent.getExtras().getBundle(BUNDLE_EXTRA_KEY).containsKey(NP_LINK_KEY)
                    && !TextUtils.isEmpty(intent.getExtras().getBundle(BUNDLE_EXTRA_KEY).getString(NP_LINK_KEY)) )
            {
                Logger.debug( TAG,
                        "Opening Key Value pair, intent.getExtras().getBundle(BUNDLE_EXTRA_KEY).getString(NP_LINK_KEY_VALUE_KEY): "+intent.getExtras().getBundle(BUNDLE_EXTRA_KEY).getString(NP_LINK_KEY));
                String deepLink = "np://" + intent.getExtras().getBundle(BUNDLE_EXTRA_KEY).getString(NP_LINK_KEY);
                handleDeepLink(context, deepLink);
            }
            else if (!TextUtils.isEmpty(intent.getStringExtra(DEEP_LINK_EXTRA_KEY))) {
                Logger.debug(TAG, "Opening Deep link: " + intent.getStringExtra(DEEP_LINK_EXTRA_KEY));
                handleDeepLink(context, intent.getStringExtra(DEEP_LINK_EXTRA_KEY));
            }
        }

        // Reached for every intent, so received and opened notifications alike go to the service.
        ComponentName comp = new ComponentName(context.getPackageName(), PushNotificationService.class.getName());
        try {
            // setComponent changes the incoming intent and returns it, so the service gets the
            // original action and extras.
            startWakefulService(context, (intent.setComponent(comp)));
        }
        catch(Exception caughtException){
            Logger.error(TAG,caughtException);
        }
        Logger.debug("GcmBroadcastReceiver -> onReceive()", "Received: GCM message");
        setResultCode(Activity.RESULT_OK);
    }

    public final void handleDeepLink(Context context, String deepLink) {
        Logger.debug(TAG, "GcmBroadcastReceiver deepLink: "+deepLink);
        Intent intent;
        // A null or empty link opens the home screen. NEW_TASK is needed because a receiver
        // context is not an activity.
        if( !TextUtils.isEmpty(deepLink) ) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(deepLink));
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
        else {
            // No deep link: open the home screen
            intent = new Intent(context, HomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
