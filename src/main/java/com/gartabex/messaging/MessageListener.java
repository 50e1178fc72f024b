package com.gartabex.messaging;

import com.gartabex.data.ContactMethod;
import com.gartabex.data.Conversation;
import com.gartabex.data.Message;
import com.gartabex.data.Persona;

import app.messaging2.ConversationListener;

import java.util.HashMap;
import java.util.List;

/**
 * Hears changes of conversations and messages: the older form of the conversation controller's
 * ConversationListener, so the older services register with it.
 */
public interface MessageListener extends ConversationListener {

    @Override
    default void onUserMessageBlocked(Conversation conversation, Message message) {
    }

    @Override
    default void onNeedsTptn() {
    }

    void onConversationsListUpdated();

    void onMessageUpdated(Conversation conversation, Message message);

    void onConversationUpdated(Conversation conversation);

    void onConversationAdded(Conversation conversation);

    void onConversationTypeChanged(Conversation conversation, int newConversationType);

    void onConversationTopicChanged(Conversation conversation, String newTopic);

    void onConversationsDeletedResult(List<String> deletedConversations, List<String> notDeletedConversations);

    void onPersonaHasLeftConversation(Conversation conversation, Persona persona);

    void onMembersAdded(Conversation conversation);

    void onMembersRemoved(Conversation conversation);

    void onTypingChanged(Conversation conversation, ContactMethod contactMethod, boolean isTypingStarted);

    void onSendMessageSuccess(Conversation conversation, Message message, HashMap<String, String> cookieHashMap);

    void onSendMessageFailed(Conversation conversation, Message message, int errorCode);

    void onSendMessagePolicyViolation(Conversation conversation, Message message, int errorCode,
                                      String entitlementMissingText, String entitlementMissingCode);

    void onSendGroupMessagePolicyViolation(Conversation conversation, Message message, int errorCode,
                                           List<String> phoneNumberList, String phoneNumbersRawString);

    void onSendGroupMessageNptnAllocationPolicyViolation(Conversation conversation, String conversationId,
                                                         Conversation updatedConversation, String updatedConversationId,
                                                         String messageId, List<String> failTNJidList, int reason,
                                                         String errorText);

    void onMessagesFetched(Conversation conversation, List<Message> newMessages, int numMessagesFetched);

    void onMessageReceived(Conversation conversation, Message message);

    void onTptnSuccessfullyAllocated();

    void onTptnFailed(int reason);

    void onConversationOpened(Conversation conversation);
}
