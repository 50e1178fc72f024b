/*
 * Handles a reply entered through a notification's remote input. It reads the text under
 * "extra_voice_reply" from the RemoteInput results and finds the conversation named by
 * "extra_conversation_id". It sends the text through the messaging service, refreshes that one
 * conversation for the current persona, and then clears conversation notifications. Intents
 * without the reply extra are dropped before any app state is read.
 */
package com.gartabex.android.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.app.RemoteInput;

import com.gartabex.android.GartaBexApplication;
import com.gartabex.data.Conversation;
import com.gartabex.util.LogHelper;

import java.util.ArrayList;

import app.core.ClientSessionManager;
import app.notification.NotificationHelper;

public class WearableService extends IntentService {

    public final static int defaultValue = 0;
    public final String logTag = "WearableService";

    public WearableService() {
        super("WearableService");
        LogHelper.logDebug();
    }

    @Override
    public final void onHandleIntent(Intent intent) {
        intent.hasExtra("extra_voice_reply");
        LogHelper.logDebug();
        if (!intent.hasExtra("extra_voice_reply")) {
            return;
        }

        // The application context is cast straight to GartaBexApplication to reach the shared
        // components.
        final ClientSessionManager appComponents = ((GartaBexApplication) getApplicationContext()).appComponents;
        // getResultsFromIntent returns null when the intent carries no remote-input results. In
        // that case replyMessage stays empty, so nothing is sent.
        Bundle intentData = RemoteInput.getResultsFromIntent(intent);

        String replyMessage = "";
        if (intent.hasExtra("extra_voice_reply")) {
            LogHelper.logDebug();
            if (intentData != null) {
                CharSequence voiceResponse = intentData.getCharSequence("extra_voice_reply");
                replyMessage = voiceResponse.toString();
            }
        }
        LogHelper.logDebug();

        // Without a conversation id, the method goes straight to clearing conversation
        // notifications.
        if (intent.hasExtra("extra_conversation_id")) {
            String conversationId = intent.getStringExtra("extra_conversation_id");
            LogHelper.logDebug();

            // An empty id or an unknown conversation returns early, leaving the notifications in
            // place.
            if (TextUtils.isEmpty(conversationId)) {
                return;
            }

            final Conversation conversation = appComponents.messagingService.findConversationById(conversationId);
            if (conversation != null) {
                // An empty reply sends nothing, but notifications are still cleared at the end.
                if (!TextUtils.isEmpty(replyMessage)) {
                    appComponents.messagingService.sendTextMessage(conversation, replyMessage);

                    // The refresh takes a list, so the single conversation is wrapped in a
                    // one-element list.
                    ArrayList<Conversation> conversations = new ArrayList<Conversation>();
                    conversations.add(conversation);

                    conversation.toString();
                    LogHelper.logDebug();

                    appComponents.messagingService.refreshConversations(conversations, appComponents.userService.currentUser.getCurrentPersona(), true);
                }
            } else {
                LogHelper.logDebug();
                return;
            }
        }
        ((NotificationHelper) appComponents.getNotificationService()).clearConversationNotifications();
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }
}
