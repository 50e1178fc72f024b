/*
 * Handles a share intent by pulling the first http or https link out of the shared text and
 * handing it to ShareLink for sending, then closes the activity straight away.
 */
package com.google.android.apps.chrometophone;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Receives ACTION_SEND intents, sends the first http(s) link in the shared text
 * and finishes right away.
 */
public class ShareLinkActivity extends Activity {
    
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        
        if (Intent.ACTION_SEND.equals(getIntent().getAction())) {
            String title = getIntent().getStringExtra(Intent.EXTRA_TEXT);
            if (title != null) {
                // The match runs up to the first whitespace, so characters glued to the link, such
                // as a trailing comma, stay in the URL.
                Pattern pattern = Pattern.compile("http(s)?://\\S*");
                Matcher m = pattern.matcher(title);
                if (m.find()) {
                    String url = m.group();
                    ShareLink.getInstance(this).send(url);
                }
            }
        }
        
        // Reached on every path, including a different action, no text or no link.
        finish();
    }

}
