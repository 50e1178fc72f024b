// Stand-in for Firebase Cloud Messaging's entry point: getInstance() and getToken(), the
// registration token (a task that completes at once with this install's token). No push server
// is reached; a push is delivered to the app's FirebaseMessagingService as an intent
// (FirebaseMessagingService.messageIntent).
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseMessaging {

    private static FirebaseMessaging instance;

    private final String token = "fcm-" + UUID.randomUUID().toString().replace("-", "");

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    public Task<String> getToken() {
        return Tasks.forResult(token);
    }
}
