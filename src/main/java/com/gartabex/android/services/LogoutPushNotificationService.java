/*
 * Drives a local notification that prompts a logged-out user to log in, using three actions sent
 * to this one service. "CREATE_NOTIFICATION" posts the notification when no user is logged in. The
 * notification's content and delete PendingIntents point back here as "CONTENT_INTENT" and
 * "DELETE", while its action button opens LoginActivity directly. DELETE and CONTENT_INTENT both
 * cancel the scheduled logout push through PushNotificationScheduler and record analytics.
 * CONTENT_INTENT also opens the landing page and removes the notification if the user is still
 * logged out. NotificationHelper holds shared state: receiveNotificationId is set to 1340 when
 * posting and read back when cancelling.
 */
package com.gartabex.android.services;

import android.app.Application;
import android.app.IntentService;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.ContextCompat;

import app.account.UserServiceImpl;

import com.lorlavel.textplus.R;
import com.gartabex.android.GartaBexApplication;
import com.gartabex.android.activity.LandingPageActivity;
import com.gartabex.android.activity.LoginActivity;
import com.gartabex.android.analytics.NPAnalyticsWrapperImpl;
import com.gartabex.util.LogHelper;

import app.ads4.AppInfo;
import app.core.ClientSessionManager;
import app.notification.NotificationHelper;
import app.notification.PushNotificationScheduler;

public class LogoutPushNotificationService extends IntentService {

    public LogoutPushNotificationService() {
        super("LogoutPushNotificationService");
    }

    @Override
    public final void onHandleIntent(Intent intent) {
        AppInfo.onIntentReceived(intent);
        LogHelper.logDebug();

        Application application = getApplication();

        // instanceof is already false for null, so either test alone stops a
        // non-GartaBexApplication.
        if (application == null || !(application instanceof GartaBexApplication)) {
            return;
        }

        ClientSessionManager appComponents = ((GartaBexApplication) application)
                .appComponents;

        // An empty or null action returns here, so the equals calls below cannot fail on null.
        // Unlike the fresh-install service, actions are matched case-sensitively.
        if (appComponents == null || intent == null || TextUtils.isEmpty(intent.getAction())) {
            return;
        }

        // A dismissal cancels the scheduled logout push before recording analytics, and never
        // reaches the posting code.
        if (intent.getAction().equals("DELETE")) {
            LogHelper.logDebug();
            ((PushNotificationScheduler)appComponents.notificationScheduler)
                    .cancelLogoutPush();
            // Notification was dismissed by user
            ((NPAnalyticsWrapperImpl) ClientSessionManager.sharedAnalyticsTracker)
                    .trackEvent("localNotificationDismissed", null);
            return;
        }

        // A logged-in user gets no notification, and every CREATE_NOTIFICATION intent ends at the
        // return below whatever the login state.
        if (intent.getAction().equals("CREATE_NOTIFICATION")) {
            UserServiceImpl userService = appComponents.userService;
            if (userService == null) {
                return;
            }

            if (userService.isLoggedIn()) {
                //There's already a persona.
                LogHelper.logDebug();
            } else {
                LogHelper.logDebug();

                NotificationHelper notificationHelper = (NotificationHelper) appComponents.notificationService;
                String body = notificationHelper.context.getResources().getString(R.string.logout_notification_body);
                // receiveLines gets the body, or the generic receive_notification text when the
                // body resource is empty.
                notificationHelper.receiveLines.add(notificationHelper.new ReceivedLine(TextUtils.isEmpty(body)
                        ? notificationHelper.context.getResources().getString(R.string.receive_notification) : body));

                NotificationCompat.Builder builder = new NotificationCompat.Builder(notificationHelper.context);
                builder.setAutoCancel(true);
                builder.setSmallIcon(R.drawable.notification_n);
                builder.setChannelId("messages_channel_id");
                builder.setContentText(body);
                builder.setContentTitle(notificationHelper.context.getResources().getString(R.string.title_logout_notification));
                // The LED blinks in the accent color, 1500 ms on and 1500 ms off.
                builder.setLights(ContextCompat.getColor(notificationHelper.context, R.color.notification_accent_color), 1500,
                        1500);
                builder.setColor(ContextCompat.getColor(notificationHelper.context, R.color.notification_accent_color));
                if (notificationHelper.preferences.isHeadsUpEnabled()) {
                    builder.setPriority(NotificationCompat.PRIORITY_HIGH);
                    builder.setCategory(NotificationCompat.CATEGORY_MESSAGE);
                    builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
                }
                builder.setTicker(body);

                notificationHelper.playAlertSound();
                // 1340 becomes the shared id; the delete, content and login PendingIntents and
                // notify below all read it from receiveNotificationId.
                notificationHelper.receiveNotificationId = 1340;

                Intent deleteIntent = new Intent(notificationHelper.context, LogoutPushNotificationService.class);
                deleteIntent.setAction("DELETE");
                // The delete and content PendingIntents share request code 1340 and target this
                // service, but their actions differ. Intent.filterEquals compares actions, so the
                // two stay distinct instead of FLAG_UPDATE_CURRENT overwriting one with the other.
                builder.setDeleteIntent(PendingIntent.getService(notificationHelper.context,
                        notificationHelper.receiveNotificationId, deleteIntent,
                        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_ONE_SHOT));

                Intent contentIntent = new Intent(notificationHelper.context, LogoutPushNotificationService.class);
                contentIntent.setAction("CONTENT_INTENT");
                // Tapping the body starts this service rather than an activity, so the
                // CONTENT_INTENT branch decides what to open.
                builder.setContentIntent(PendingIntent.getService(notificationHelper.context,
                        notificationHelper.receiveNotificationId, contentIntent,
                        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_ONE_SHOT));

                // The login action opens the login screen
                TaskStackBuilder loginStackBuilder = TaskStackBuilder.create(notificationHelper.context);
                Intent loginIntent = new Intent(notificationHelper.context, LoginActivity.class);
                loginIntent.putExtra("com.lorlavel.gartabex.IS_FROM_PUSH", true);
                loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                loginStackBuilder.addNextIntent(loginIntent);
                // Same request code again, but the intent names LoginActivity, so this
                // PendingIntent is kept apart from the service ones.
                PendingIntent loginPendingIntent = loginStackBuilder.getPendingIntent(notificationHelper.receiveNotificationId,
                        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_ONE_SHOT);
                builder.addAction(new NotificationCompat.Action(R.drawable.ic_account_box,
                        notificationHelper.context.getString(R.string.login), loginPendingIntent));

                Notification notification = builder.build();
                notificationHelper.notificationManager.notify(notificationHelper.receiveNotificationId, notification);

                ((NPAnalyticsWrapperImpl) ClientSessionManager.sharedAnalyticsTracker)
                        .trackEvent("regLocalNotificationShown", null);
            }
            return;
        }

        // The push is cancelled and the tap recorded before the login check, so both happen for
        // logged-in users too. Actions other than the three handled here fall through and do
        // nothing.
        if (intent.getAction().equals("CONTENT_INTENT")) {
            // User have tapped on the notification body

            ((PushNotificationScheduler)appComponents.notificationScheduler)
                    .cancelLogoutPush();

            ((NPAnalyticsWrapperImpl) ClientSessionManager.sharedAnalyticsTracker)
                    .trackEvent("localNotificationBodyTapped", null);

            UserServiceImpl userService = appComponents.userService;
            if (userService == null) {
                return;
            }

            if (userService.isLoggedIn()) {
                LogHelper.logDebug();
            } else {
                LogHelper.logDebug();
                // NEW_TASK is added because the activity is started from the application context
                // of a service, which has no task of its own.
                TaskStackBuilder stackBuilder = TaskStackBuilder.create(getApplicationContext());

                Intent launchIntent = new Intent(getApplicationContext(), LandingPageActivity.class);
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                stackBuilder.addNextIntent(launchIntent);

                stackBuilder.startActivities();

                NotificationHelper notificationHelper = (NotificationHelper) appComponents.notificationService;
                // Cancels using whatever id receiveNotificationId holds when the tap arrives.
                notificationHelper.notificationManager.cancel(notificationHelper.receiveNotificationId);
            }
        }
    }
}
