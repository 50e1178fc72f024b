// Stand-in for Firebase Cloud Messaging's service base. As FCM does, a message reaches the app's
// subclass as an intent with the action com.google.firebase.MESSAGING_EVENT whose extras are the
// message; onMessageReceived is called with it.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";
    public static final String ACTION_NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_MESSAGING_EVENT.equals(intent.getAction())) {
            onMessageReceived(new RemoteMessage(intent.getExtras()));
        } else if (intent != null && ACTION_NEW_TOKEN.equals(intent.getAction())) {
            onNewToken(intent.getStringExtra("token"));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    /** A new registration token. */
    public void onNewToken(String token) {
    }

    /** The intent that delivers the message to a messaging service, as FCM sends it. */
    public static Intent messageIntent(android.content.Context context, Class<? extends FirebaseMessagingService> service,
                                       RemoteMessage message) {
        Intent intent = new Intent(context, service);
        intent.setAction(ACTION_MESSAGING_EVENT);
        intent.putExtras(message.c);
        return intent;
    }
}
