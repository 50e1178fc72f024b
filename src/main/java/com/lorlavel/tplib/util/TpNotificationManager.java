package com.lorlavel.tplib.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import com.lorlavel.textplus.R;
import com.lorlavel.tplib.BaseApp;

/**
 * The old app's status-bar notices that are not message notifications: a missed call (from its
 * call-log row) opens the app.
 */
public class TpNotificationManager {

    /** Id of the missed-call notification; a newer missed call replaces the older one. */
    public static final int MISSED_CALL_ID = 1;

    private final BaseApp app;

    public TpNotificationManager(BaseApp app) {
        this.app = app;
    }

    /** Shows the caller's username, or the number when the caller has none. */
    public void showNotificationForMissedCall(ContentValues values) {
        String caller = values.getAsString("username");
        if (Objects.isNullOrEmpty(caller) || "null".equals(caller)) {
            caller = values.getAsString("number");
        }
        String text = app.getString(R.string.notification_missed_call_body, caller);
        Intent open = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        PendingIntent pendingIntent = PendingIntent.getActivity(app, 0, open == null ? new Intent() : open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Long date = values.getAsLong("date");
        Notification notification = new Notification.Builder(app)
                .setSmallIcon(R.drawable.notification_icon)
                .setContentTitle(app.getString(R.string.notification_missed_call))
                .setContentText(text)
                .setTicker(text)
                .setWhen(date == null ? System.currentTimeMillis() : date)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .build();
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).notify(MISSED_CALL_ID, notification);
    }
}
