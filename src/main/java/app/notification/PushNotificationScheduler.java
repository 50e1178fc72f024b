/*
 * Schedules and cancels two one-time exact wake-up alarms, each of which starts a service: a
 * fresh-install push and a logout push. The constructor registers this object as a listener on the
 * remote config and computes both trigger times from remote-config values, and onResume recomputes
 * them. Each cached PendingIntent field marks its alarm as set: the schedule method does nothing
 * while the field is non-null, and the cancel method clears it. On Android 12 and later, all four
 * schedule and cancel methods return early when exact alarms are not allowed. destroy removes the
 * listener added by the constructor.
 */
package app.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import app.remoteconfig.FirebaseRemoteConfigManager;

import com.gartabex.android.GartaBexApplication;
import com.gartabex.android.services.FreshInstallPushNotificationIntentService;
import com.gartabex.android.services.LogoutPushNotificationService;
import com.gartabex.configuration.RemoteConfigService;
import com.gartabex.util.LogHelper;

import java.util.Calendar;
import java.util.GregorianCalendar;

import app.settings.SettingsStore;
import app.audio.NotificationScheduler;
import app.services.AppServices;
import app.services.ConnectivityListener;
import app.property.ScheduleListener;

/**
 * A manager for scheduling push notifications.
 */
public final class PushNotificationScheduler implements NotificationScheduler, ConnectivityListener, ScheduleListener {
    public final Context context;
    public final SettingsStore settings;
    /**
     * Fetched once from the context's system services in the constructor.
     */
    public final AlarmManager alarmManager;
    public final RemoteConfigService remoteConfig;

    /**
     * Absolute wall-clock times in epoch milliseconds, to match RTC_WAKEUP. They are read only
     * when an alarm is set, so recomputing them later does not move an alarm that is already set.
     */
    public long freshInstallTriggerMillis;
    public long logoutTriggerMillis;

    /**
     * Only assigned in onResume, so it stays null until the first resume.
     */
    public AppServices syncSession;

    /**
     * Non-null means this instance set the alarm and has not cancelled it. Nothing here clears a
     * field when its alarm fires, so after firing, a second schedule call does nothing.
     */
    public PendingIntent freshInstallIntent, logoutIntent;

    public PushNotificationScheduler(Context context, SettingsStore settings, RemoteConfigService remoteConfig) {
        this.context = context;
        this.settings = settings;

        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        this.remoteConfig = remoteConfig;
        ((FirebaseRemoteConfigManager)remoteConfig).addConfigListener(this);
        // Without this step both times would be 0, a moment in the past, so an alarm scheduled
        // before onResume would fire at once.
        computeTriggerTimes();
    }

    /**
     * Schedules the fresh install push notification if one hasn't been sent already.
     */
    public final void scheduleFreshInstallPush() {

        // API 31 and above: when exact alarms are not permitted, the method returns silently
        // without scheduling.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            if(alarmManager.canScheduleExactAlarms() == false) { return; }
        }

        // This persisted flag is set by cancelFreshInstallPush, so a cancelled fresh-install push
        // is not scheduled again, even by a new instance.
        boolean hasDisplayFreshInstallPush = settings.hasDisplayedFreshInstallPush();
        LogHelper.logDebug();
        if (!hasDisplayFreshInstallPush) {
            Intent freshInstallIntentService = new Intent(context, FreshInstallPushNotificationIntentService.class);
            if (freshInstallIntent == null) {
                freshInstallIntent = PendingIntent.getService(context, 1337, freshInstallIntentService, PendingIntent.FLAG_IMMUTABLE);
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, freshInstallTriggerMillis, freshInstallIntent);

            } else {
                LogHelper.logDebug();
            }
        } else {
            LogHelper.logDebug();
        }
    }

    /**
     * Schedules the logout push notification if one hasn't been sent already.
     */
    public final void scheduleLogoutPush() {

        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            if(alarmManager.canScheduleExactAlarms() == false) { return; }
        }

        if (logoutIntent == null) {
            LogHelper.logDebug();
            Intent logoutIntentService = new Intent(context, LogoutPushNotificationService.class);
            logoutIntentService.setAction("CREATE_NOTIFICATION");
            // FLAG_ONE_SHOT lets the pending intent be sent only once. FLAG_UPDATE_CURRENT
            // replaces the extras of a matching pending intent that already exists.
            logoutIntent = PendingIntent.getService(context, 1338, logoutIntentService, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            alarmManager.setExact(AlarmManager.RTC_WAKEUP, logoutTriggerMillis, logoutIntent);
        } else {
            LogHelper.logDebug();
        }
    }

    public final void computeTriggerTimes() {
        // A new GregorianCalendar holds the current time, and getTimeInMillis gives epoch
        // milliseconds whatever the time zone.
        Calendar cal = new GregorianCalendar();
        int freshInstallMinutes = remoteConfig.getFreshInstallPushMinutes();
        LogHelper.logDebug();

        int logoutHours = remoteConfig.getLogoutPushHours();
        LogHelper.logDebug();

        // Both times count from when this method last ran, which is construction or onResume. For
        // example, 30 minutes gives now + 1,800,000 ms, and 24 hours gives now + 86,400,000 ms.
        // The multiplication is done in long arithmetic, so large values keep an exact offset.
        freshInstallTriggerMillis = cal.getTimeInMillis() + (freshInstallMinutes * 60L * 1000L);
        logoutTriggerMillis = cal.getTimeInMillis() + (logoutHours * 60L * 60L * 1000L);
    }


    /**
     * Cancels the fresh install push if it hasn't fired.
     */
    public final void cancelFreshInstallPush() {

        // With exact alarms disallowed, this returns early too, leaving both the field and the
        // displayed flag untouched.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            if(alarmManager.canScheduleExactAlarms() == false) { return; }
        }

        if (freshInstallIntent != null) {
            LogHelper.logDebug();
            alarmManager.cancel(freshInstallIntent);
            // Cancelling marks the push as displayed, which stops scheduleFreshInstallPush from
            // setting it again. This happens only when an alarm had been set here.
            settings.setFreshInstallPushDisplayed(true);
            freshInstallIntent = null;
        } else {
            LogHelper.logDebug();
        }
    }

    /**
     * Cancels the logout push if it hasn't fired.
     */
    public final void cancelLogoutPush() {

        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            if(alarmManager.canScheduleExactAlarms() == false) { return; }
        }

        if (logoutIntent != null) {
            LogHelper.logDebug();
            alarmManager.cancel(logoutIntent);
            // There is no persisted flag for the logout push, so clearing the field lets
            // scheduleLogoutPush set it again.
            logoutIntent = null;
        } else {
            LogHelper.logDebug();
        }
    }

    @Override
    public final void onResume() {
        LogHelper.logDebug();
        // Later schedule calls count from this resume. Alarms already set keep their old times.
        computeTriggerTimes();

        // Get the services
        if(context != null) {
            // The application object must be a GartaBexApplication, or this cast throws.
            syncSession = ((GartaBexApplication)context.getApplicationContext()).appComponents;
        }
    }

    /**
     * Pausing leaves all alarms and listeners as they are.
     */
    @Override
    public final void onPause() {

    }

    @Override
    public final void destroy() {
        // Only the config listener is removed here. Any alarms that are set stay set.
        remoteConfig.removeConfigListener(this);
    }
}
