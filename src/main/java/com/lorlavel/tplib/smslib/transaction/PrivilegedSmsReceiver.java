/*
 * Handles each incoming broadcast by calling the inherited onReceiveWithPrivilege with the
 * privilege flag set to true.
 */
package com.lorlavel.tplib.smslib.transaction;

import android.content.Context;
import android.content.Intent;

public class PrivilegedSmsReceiver extends SmsReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		onReceiveWithPrivilege(context, intent, true);
	}
}
