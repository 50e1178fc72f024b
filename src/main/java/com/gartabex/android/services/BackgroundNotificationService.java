package com.gartabex.android.services;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.gartabex.android.GartaBexApplication;
import com.gartabex.data.Conversation;

import java.util.ArrayList;

import app.core.ClientSessionManager;
import app.notification.NotificationHelper;

/**
 * Runs the notification actions that need no screen: Mark as read marks the conversation read
 * here and on the server and dismisses the notification; dismissing a notification clears the
 * lines it was collecting.
 */
public class BackgroundNotificationService extends IntentService {

    public BackgroundNotificationService() {
        super("BackgroundNotificationService");
    }

    @Override
    public final void onHandleIntent(Intent intent) {
        if (intent == null || intent.getAction() == null) {
            return;
        }
        final ClientSessionManager appComponents = ((GartaBexApplication) getApplicationContext()).appComponents;
        if (appComponents == null) {
            return;
        }
        NotificationHelper helper = (NotificationHelper) appComponents.getNotificationService();
        int notificationId = intent.getIntExtra("NOTIFICATION_ID", NotificationHelper.PUSH_MESSAGE);
        if (NotificationHelper.ACTION_MARK_AS_READ.equals(intent.getAction())) {
            String conversationId = intent.getStringExtra("CONVERSATION_ID");
            if (!TextUtils.isEmpty(conversationId)) {
                Conversation conversation = appComponents.messagingService.findConversationById(conversationId);
                if (conversation != null) {
                    ArrayList<Conversation> conversations = new ArrayList<>();
                    conversations.add(conversation);
                    appComponents.messagingService.refreshConversations(conversations,
                            appComponents.userService.currentUser.getCurrentPersona(), true);
                }
            }
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(notificationId);
            helper.clearConversationNotifications();
        } else if (NotificationHelper.ACTION_NOTIFICATION_CANCELLED.equals(intent.getAction())) {
            if (notificationId == NotificationHelper.PUSH_MISSED_CALL) {
                helper.clearMissedCalls();
            } else {
                helper.clearConversationNotifications();
            }
        }
    }
}
