package com.gartabex.android.services;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.gartabex.android.GartaBexApplication;
import com.gartabex.data.Conversation;
import com.gartabex.data.Message;
import com.gartabex.util.LogHelper;

import java.util.ArrayList;

import app.conversations.ConversationController;
import app.core.ClientSessionManager;

/**
 * Runs the Resend and Delete actions of the failed-delivery notification: each listed message is
 * sent again or deleted in its conversation, then the notification is dismissed.
 */
public class BackgroundMessagingService extends IntentService {

    public static final String ACTION_DELETE = "com.android.gartabex.DELETE";
    public static final String ACTION_RESEND = "com.android.gartabex.RESEND";
    public static final String EXTRA_LIST_MESSAGE_ID = "com.android.gartabex.EXTRA_LIST_MESSAGE_ID";
    public static final int FAILED_DELIVERY_NOTIFICATION_ID = 9001;

    public BackgroundMessagingService() {
        super("BackgroundMessagingService");
    }

    @Override
    public final void onHandleIntent(Intent intent) {
        if (intent == null || intent.getAction() == null) {
            return;
        }
        final ClientSessionManager appComponents = ((GartaBexApplication) getApplicationContext()).appComponents;
        ArrayList<String> messageIds = intent.getStringArrayListExtra(EXTRA_LIST_MESSAGE_ID);
        if (appComponents == null || messageIds == null) {
            return;
        }
        ConversationController controller = appComponents.messagingService;
        for (String messageId : messageIds) {
            Message message = controller.loadMessage(messageId);
            Conversation conversation = message == null ? null : controller.findConversationById(message.getConversationId());
            if (conversation == null) {
                LogHelper.logDebug();
                continue;
            }
            Message local = controller.findMessageById(messageId, conversation);
            if (ACTION_RESEND.equals(intent.getAction())) {
                controller.resendMessage(conversation, local != null ? local : message);
            } else if (ACTION_DELETE.equals(intent.getAction())) {
                controller.deleteFailedMessage(conversation, local != null ? local : message);
            }
        }
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(FAILED_DELIVERY_NOTIFICATION_ID);
    }
}
