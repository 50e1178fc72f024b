package com.lorlavel.tplib.smslib.transaction;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A text message delivered to the app flags the message lists for one refresh.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivilegedSmsReceiverTest {

    @Test
    public void deliveredMessageFlagsARefresh() {
        Context context = RuntimeEnvironment.getApplication();
        new PrivilegedSmsReceiver().onReceive(context, new Intent(Telephony.Sms.Intents.SMS_DELIVER_ACTION));

        assertTrue(context.getSharedPreferences(context.getPackageName(), 0).getBoolean("LorlavelSmsReceived", false));
    }

    @Test
    public void otherBroadcastFlagsNothing() {
        Context context = RuntimeEnvironment.getApplication();
        new PrivilegedSmsReceiver().onReceive(context, new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION));

        assertFalse(context.getSharedPreferences(context.getPackageName(), 0).getBoolean("LorlavelSmsReceived", false));
    }
}
