package com.lorlavel.tplib.smslib.transaction;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;

/**
 * Hears incoming text messages and flags them for the screens: the refresh manager reloads the
 * message lists once for each flag ("LorlavelSmsReceived" in the app's preferences). The
 * privileged receiver gets the messages delivered to the default SMS app.
 */
public class SmsReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        onReceiveWithPrivilege(context, intent, false);
    }

    protected void onReceiveWithPrivilege(Context context, Intent intent, boolean privileged) {
        String action = intent.getAction();
        boolean delivered = privileged ? Telephony.Sms.Intents.SMS_DELIVER_ACTION.equals(action)
                : Telephony.Sms.Intents.SMS_RECEIVED_ACTION.equals(action);
        if (delivered) {
            context.getSharedPreferences(context.getPackageName(), 0).edit()
                    .putBoolean("LorlavelSmsReceived", true).commit();
        }
    }
}
