package com.lorlavel.tplib.social;

import android.content.Context;

/**
 * Opens the user's e-mail app with a message to the given address.
 */
public class Email {

    public static void openEmailClient(Context context, String to, String subject, String body) {
        EmailUtils.openEmailClient(context, to, subject, body);
    }
}
