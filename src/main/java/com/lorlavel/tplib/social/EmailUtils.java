package com.lorlavel.tplib.social;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the user's e-mail app with a message filled in.
 */
public final class EmailUtils {

    private EmailUtils() {
    }

    /** A message to nobody yet, with subject and body. */
    public static void openEmailClient(Context context, String subject, String body) {
        openEmailClient(context, "", subject, body);
    }

    public static void openEmailClient(Context context, String to, String subject, String body) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + Uri.encode(to == null ? "" : to)));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // no e-mail app on the device
        }
    }
}
