package app.audio;

import app.services.ConnectivityListener;

/**
 * The session's scheduled pushes (PushNotificationScheduler): told when the app comes to the
 * foreground and when it leaves it.
 */
public interface NotificationScheduler extends ConnectivityListener {

    void onResume();

    void onPause();
}
