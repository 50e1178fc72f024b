/*
 * Receives broadcasts and takes no action on them, since its onReceive body is empty.
 */
package com.lorlavel.tplib.smslib.transaction;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SimFullReceiver extends BroadcastReceiver {
	@Override
    public void onReceive(Context context, Intent intent) {
	}
}
