/*
 * Shares a text message to Twitter, preferring an installed app and otherwise opening the web
 * share page. It asks the package manager which activities accept a plain-text ACTION_SEND, then
 * launches the first one whose class name starts with com.twitter directly by component. If none
 * matches, or launching throws ActivityNotFoundException, control falls through to an ACTION_VIEW
 * intent for the twitter.com share URL, with the message as a query parameter.
 */
package com.lorlavel.tplib.social;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.List;

public class Twitter {

    public static void post(Context context, String message, boolean appendUrl) {
        try {
            Intent extraIntent = new Intent(Intent.ACTION_SEND);
            extraIntent.putExtra(Intent.EXTRA_TEXT, message);
            extraIntent.setType("text/plain");

            PackageManager manager = context.getPackageManager();
            List<ResolveInfo> apps = manager.queryIntentActivities(extraIntent, 0);
            int len = apps.size();
            for (int i = 0; i < len; i++) {
                ResolveInfo app = apps.get(i);
                // The first match in the list wins, and the null check skips entries that have no
                // class name.
                if ((app.activityInfo.name != null) && app.activityInfo.name.startsWith("com.twitter")) {
                    ActivityInfo activity = app.activityInfo;
                    ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    // NEW_TASK is needed because the context passed in may not be an Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    intent.setComponent(name);
                    intent.putExtra(Intent.EXTRA_TEXT, appendUrl ? message + " http://www.sample-messenger.example" : message);
                    context.startActivity(intent);
                    return;
                }
            }
        }
        catch (ActivityNotFoundException ale) {
            // Keep going
        }

        // Reached when no Twitter activity was found or launching it failed; the builder
        // URL-encodes each query value, so a message containing spaces or & stays a single
        // parameter.
        Uri.Builder builder = Uri.parse("http://twitter.com/share").buildUpon();
        if (appendUrl) {
            builder.appendQueryParameter("url", "http://www.sample-messenger.example");
        }
        builder.appendQueryParameter("text", message);
        builder.appendQueryParameter("related", "sampleMessenger");

        Intent intent = new Intent(Intent.ACTION_VIEW, builder.build());
        context.startActivity(intent);
    }
}
