/*
 * Callback contract for conversation and message events: list changes, opening, fetching and
 * receiving messages, send outcomes, typing state and policy refusals. Implementers get whole
 * Conversation and Message objects, not ids, except in the delete result.
 */
package app.messaging2;

import com.gartabex.data.ContactMethod;
import com.gartabex.data.Conversation;
import com.gartabex.data.Message;

import java.util.HashMap;
import java.util.List;

public interface ConversationListener {
    void onConversationsListUpdated();

    /**
     * Reports failures only: each list carries the ids that could not be deleted.
     */
    void onConversationsDeletedResult(List<String> failedDeletionConversationIds, List<String> failedDeletionSubscriptionIds);

    void onConversationOpened(Conversation conversation);

    void onConversationAdded(Conversation conversation);

    void onConversationUpdated(Conversation conversation);

    void onMessagesFetched(Conversation conversation, List<Message> messages, int remainingCount);

    void onMessageReceived(Conversation conversation, Message message);

    void onMessageUpdated(Conversation conversation, Message message);

    void onSendMessageSuccess(Conversation conversation, Message message, HashMap<String, String> map);

    /**
     * A failure carries an int error code, where onSendMessageSuccess carries a map.
     */
    void onSendMessageFailed(Conversation conversation, Message message, int smsSendingError);

    void onTypingChanged(Conversation conversation, ContactMethod contactMethod, boolean isTyping);

    void onUserMessageBlocked(Conversation conversation, Message message);

    void onSendMessagePolicyViolation(Conversation conversation, Message message, int statusCode, String statusMessage, String declineTxt);

    /**
     * The group variant gives the list of declined participants instead of a single status
     * message.
     */
    void onSendGroupMessagePolicyViolation(Conversation conversation, Message message, int statusCode, List<String> participantsDeclined, String declineTxt);

    void onSendGroupMessageNptnAllocationPolicyViolation(Conversation conversation, String groupId, Conversation conversation2, String participantId, String participantName, List<String> tptnList, int statusCode, String statusMessage);

    void onNeedsTptn();

    void onTptnSuccessfullyAllocated();

    /**
     * Only the failure of this step carries a code; onNeedsTptn and onTptnSuccessfullyAllocated
     * take no arguments.
     */
    void onTptnFailed(int errorCode);
}
