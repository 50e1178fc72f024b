package com.gartabex.messaging;

import com.gartabex.data.Conversation;
import com.gartabex.data.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The chat connection the conversations work through (app.messaging.XmppMessageWrapper), with
 * the callbacks it makes to its send listeners (app.conversations.ConversationController).
 */
public interface MessageWrapper extends app.services.ConnectivityListener {

    void destroy();

    /** A peer's chat state other than typing. */
    enum State {
        Active,
        Inactive,
        Gone
    }

    /** Told the time of the last ping (app.network.ConnectivityMonitor.NetworkTimestamp). */
    interface LatencyTracker {
    }

    interface SendListener {

        void onConnected();

        void onDisconnected();

        void onConnectionStarted();

        void onConnectionError(int errorCode);

        void onTextMessageReceived(String messageId, String conversationId, String body, String from, String to);

        void onMultiMediaMessageReceived(String messageId, String conversationId, String body, String from, String to,
                                         String mediaUrl, String mediaSmsUrl, String mimeType, String assetType,
                                         String mediaKey);

        void onGroupMessage(String messageId, String conversationId, String body, List<String> addresses);

        void onGroupMediaMessage(String messageId, String conversationId, String body, List<String> addresses,
                                 String mediaUrl, String mimeType, String assetType, String mediaKey);

        void onMessageSent(String messageId, String conversationId, String body, List<String> addresses);

        void onMessageSent(Message message, Conversation conversation, HashMap<String, String> map);

        void onSendMessageFailed(Conversation conversation, Message message, int errorCode);

        void onMessageUnacknowledged(Message message, Conversation conversation, ArrayList<String> recipients);

        void onMessageReceipt(String to, String from, String messageId, boolean read);

        void onTypingChanged(boolean typing, String from, String to);

        void onChatState(State state, String from, String to);

        void onConversationChanged(String conversationId);

        void onConversationStatusChanged(Conversation conversation, int status);

        void onGameInviteReceived(String messageId, String from, String to, String text, String gameId,
                                  String sessionId, String imageUrl, String encryptionKey, String assetType,
                                  String mimeType);

        void onGameNudgeReceived(String messageId, String from, String to, String text, String gameId,
                                 String sessionId, String imageUrl, String encryptionKey, String assetType,
                                 String mimeType);

        void onGameAcceptReceived(String messageId, String from, String to, String action, String gameId,
                                  String sessionId, String imageUrl, String encryptionKey, String assetType,
                                  String mimeType, String receiverImageUrl, String receiverEncryptionKey,
                                  String receiverAssetType, String receiverMimeType);

        void onSendGroupPolicyViolation(Conversation conversation, String messageId, List recipients, String reason);

        void onConversationSplit(Conversation conversation, String messageId, String reason, List failedRecipients,
                                 String subject);

        void onSendPolicyViolation(Conversation conversation, String messageId, String removed, String reason);

        void onDebugLog(String sessionId, String userName, String eventId, ArrayList<String> eventParams);

        void onLogEvent(String sessionId, String userName, String eventId, ArrayList eventParams, String compId,
                        String envId, String bundleId, String roomUUID);
    }
}
