package com.gartabex.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import listener.ShortCodeListener;

/**
 * Reads the four-digit verification code out of an incoming SMS and hands it to the verification
 * screen that registered this receiver.
 */
public final class ShortCodeSmsReceiver extends BroadcastReceiver {

    private static final Pattern CODE = Pattern.compile("\\b(\\d{4})\\b");

    private final ShortCodeListener listener;

    public ShortCodeSmsReceiver(ShortCodeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
        if (messages == null) {
            return;
        }
        for (SmsMessage message : messages) {
            String body = message == null ? null : message.getMessageBody();
            if (body != null) {
                Matcher matcher = CODE.matcher(body);
                if (matcher.find()) {
                    listener.onShortCodeReceived(matcher.group(1));
                    return;
                }
            }
        }
    }
}
