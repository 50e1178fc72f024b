package com.gartabex.android.services;

import android.app.IntentService;
import android.content.Intent;

import com.gartabex.android.activity.QuickReplyActivity;

/**
 * The quick-reply action of a message notification where inline replies are not available: opens
 * the quick-reply screen with the conversation and message the notification carries.
 */
public class BackgroundQuickReplyService extends IntentService {

    public BackgroundQuickReplyService() {
        super("BackgroundQuickReplyService");
    }

    @Override
    public final void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        Intent quickReply = new Intent(this, QuickReplyActivity.class);
        quickReply.putExtras(intent);
        quickReply.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(quickReply);
    }
}
