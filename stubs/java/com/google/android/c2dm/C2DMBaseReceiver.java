// Stand-in for the C2DM client library's base push service (com.google.android.c2dm.C2DMBaseReceiver),
// whose push service was shut down. It takes the same intents as the library and hands them to the
// callbacks: REGISTRATION (registration_id, unregistered or error) and RECEIVE.
package com.google.android.c2dm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class C2DMBaseReceiver extends IntentService {

    public static final String REGISTRATION_CALLBACK_INTENT = "com.google.android.c2dm.intent.REGISTRATION";
    public static final String C2DM_INTENT = "com.google.android.c2dm.intent.RECEIVE";
    public static final String EXTRA_REGISTRATION_ID = "registration_id";
    public static final String EXTRA_UNREGISTERED = "unregistered";
    public static final String EXTRA_ERROR = "error";

    private final String senderId;

    public C2DMBaseReceiver(String senderId) {
        super(senderId);
        this.senderId = senderId;
    }

    public String getSenderId() {
        return senderId;
    }

    protected abstract void onMessage(Context context, Intent intent);

    public abstract void onError(Context context, String errorId);

    public void onRegistered(Context context, String registrationId) {
    }

    public void onUnregistered(Context context) {
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        if (REGISTRATION_CALLBACK_INTENT.equals(intent.getAction())) {
            String error = intent.getStringExtra(EXTRA_ERROR);
            String registrationId = intent.getStringExtra(EXTRA_REGISTRATION_ID);
            if (error != null) {
                onError(this, error);
            } else if (intent.getStringExtra(EXTRA_UNREGISTERED) != null) {
                onUnregistered(this);
            } else if (registrationId != null) {
                onRegistered(this, registrationId);
            }
        } else if (C2DM_INTENT.equals(intent.getAction())) {
            onMessage(this, intent);
        }
    }
}
