/*
 * Posts a local notification that prompts a logged-out user to log in, and records when the user
 * dismisses it. The system sends the dismissal back to this same service. onHandleIntent runs on
 * the IntentService worker thread and takes the shared ClientSessionManager from
 * GartaBexApplication. It then branches on the intent action: "DELETE" only records an analytics
 * event, and any other action, including none, posts the notification if no user is logged in.
 * Every non-DELETE intent that gets past the early checks sets the fresh-install-push-displayed
 * flag in storage, whether or not a notification was shown.
 */
package com.gartabex.android.services;

import android.app.IntentService;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.ContextCompat;

import com.lorlavel.textplus.R;
import com.gartabex.android.GartaBexApplication;
import com.gartabex.android.activity.LandingPageActivity;
import com.gartabex.android.activity.LoginActivity;
import com.gartabex.android.analytics.NPAnalyticsWrapperImpl;
import com.gartabex.util.LogHelper;

import app.ads4.AppInfo;
import app.core.ClientSessionManager;
import app.notification.NotificationHelper;

public class FreshInstallPushNotificationIntentService extends IntentService {

    public FreshInstallPushNotificationIntentService() {
        super("FreshInstallPushNotificationIntentService");
    }

    @Override
    public final void onHandleIntent(Intent intent) {
        // AppInfo receives the raw intent before any checks, so even intents dropped below reach
        // it.
        AppInfo.onIntentReceived(intent);
        LogHelper.logDebug();
        final ClientSessionManager appComponents;
        // Only GartaBexApplication carries appComponents, so any other application class drops the
        // intent.
        if (getApplication() instanceof GartaBexApplication) {
            appComponents = ((GartaBexApplication) getApplication())
                    .appComponents;
        } else {
            return;
        }
        if (appComponents == null || intent == null) {
            return;
        }

        // The delete intent built below re-enters this service with action "DELETE", matched here
        // ignoring case. The check comes before the login test so that a dismissal only records
        // analytics and never posts the notification again.
        if (intent.getAction() != null
                && intent.getAction().equalsIgnoreCase("DELETE")) {
            // Notification was dismissed by user
            ((NPAnalyticsWrapperImpl) ClientSessionManager.sharedAnalyticsTracker)
                    .trackEvent("localNotificationDismissed", null);
            return;
        }

        // Logged-out users get the notification; a logged-in user goes to the else branch, which
        // only sets the displayed flag.
        if (!appComponents.userService.isLoggedIn()) {
            NotificationHelper notificationHelper = (NotificationHelper) appComponents.notificationService;
            String body = notificationHelper.context.getResources().getString(R.string.fresh_install_notification_body);
            // The shared NotificationHelper's receiveLines list gets the body text, or the generic
            // receive_notification string when the body resource is empty.
            notificationHelper.receiveLines.add(notificationHelper.new ReceivedLine(TextUtils.isEmpty(body)
                    ? notificationHelper.context.getResources().getString(R.string.receive_notification) : body));

            NotificationCompat.Builder builder = new NotificationCompat.Builder(notificationHelper.context);
            builder.setAutoCancel(true);
            builder.setSmallIcon(R.drawable.notification_n);
            builder.setChannelId("messages_channel_id");
            builder.setContentText(body);
            builder.setContentTitle(notificationHelper.context.getResources().getString(R.string.title_fresh_install_notification));
            // The LED blinks in the accent color, on for 1500 ms and off for 1500 ms.
            builder.setLights(ContextCompat.getColor(notificationHelper.context, R.color.notification_accent_color), 1500, 1500);
            builder.setColor(ContextCompat.getColor(notificationHelper.context, R.color.notification_accent_color));
            // The heads-up preference raises priority and makes the notification visible on the
            // lock screen; without it the builder defaults apply.
            if (notificationHelper.preferences.isHeadsUpEnabled()) {
                builder.setPriority(NotificationCompat.PRIORITY_HIGH);
                builder.setCategory(NotificationCompat.CATEGORY_MESSAGE);
                builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
            }
            builder.setTicker(body);

            // Tapping the notification opens the landing page
            TaskStackBuilder landingStackBuilder = TaskStackBuilder.create(notificationHelper.context);
            Intent landingIntent = new Intent(notificationHelper.context, LandingPageActivity.class);
            // NEW_TASK is needed because the activity starts from a notification, outside any
            // existing activity; CLEAR_TOP reuses a LandingPageActivity already in the stack.
            landingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            landingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            landingStackBuilder.addNextIntent(landingIntent);

            // The login action opens the login screen
            TaskStackBuilder loginStackBuilder = TaskStackBuilder.create(notificationHelper.context);
            Intent loginIntent = new Intent(notificationHelper.context, LoginActivity.class);
            loginIntent.putExtra("com.lorlavel.gartabex.IS_FROM_PUSH", true);
            loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            loginStackBuilder.addNextIntent(loginIntent);

            notificationHelper.playAlertSound();
            // receiveNotificationId is shared state on NotificationHelper. Setting it to 1336 here
            // makes the posted notification, the login action and the delete intent use one id,
            // and any later cancel by receiveNotificationId targets this notification until
            // another caller overwrites it.
            notificationHelper.receiveNotificationId = 1336;
            // The content and login PendingIntents both use request code 1336, but their intents
            // name different activities, so the system keeps them apart and FLAG_UPDATE_CURRENT
            // does not merge them. FLAG_ONE_SHOT lets each fire once.
            builder.setContentIntent(landingStackBuilder.getPendingIntent(1336,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_ONE_SHOT));
            PendingIntent loginPendingIntent = loginStackBuilder.getPendingIntent(notificationHelper.receiveNotificationId,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_ONE_SHOT);
            builder.addAction(new NotificationCompat.Action(R.drawable.ic_account_box,
                    notificationHelper.context.getString(R.string.login), loginPendingIntent));

            Intent deleteIntent = new Intent(notificationHelper.context, FreshInstallPushNotificationIntentService.class);
            deleteIntent.setAction("DELETE");
            // The delete PendingIntent targets this service with action "DELETE", which leads to
            // the analytics branch above.
            builder.setDeleteIntent(PendingIntent.getService(notificationHelper.context,
                    notificationHelper.receiveNotificationId, deleteIntent, PendingIntent.FLAG_IMMUTABLE));

            Notification notification = builder.build();
            notificationHelper.notificationManager.notify(notificationHelper.receiveNotificationId, notification);

            // The flag is set only after notify, so a failure while building the notification
            // leaves it unset.
            appComponents.storage.setFreshInstallPushDisplayed(true);
            ((NPAnalyticsWrapperImpl) ClientSessionManager.sharedAnalyticsTracker)
                    .trackEvent("regLocalNotificationShown", null);
        } else {
            // A logged-in user is also marked as having seen the fresh-install push, though
            // nothing is posted.
            appComponents.storage.setFreshInstallPushDisplayed(true);
            LogHelper.logDebug();
            return;
        }
    }
}
