/*
 * Receives conversation and messaging callbacks for an XmppMessageWrapper and acts on only two of
 * them. A newly added conversation calls scheduleRosterPopulate for the owner with 1.0f, and a
 * blocked user message writes a debug log entry. Every other callback, including send results,
 * fetched messages and typing changes, has an empty body, so registering this listener adds no
 * behaviour for those events.
 */
package app.messaging;

import com.gartabex.data.ContactMethod;
import com.gartabex.data.Conversation;
import com.gartabex.data.Message;
import com.gartabex.util.LogHelper;

import java.util.HashMap;
import java.util.List;

/**
 * The interface is named by its full package because it shares its simple name with this class,
 * which would otherwise shadow it.
 */
public final class ConversationListener implements app.messaging2.ConversationListener  {

    /**
     * Wrapper whose roster population is scheduled; assigned in the constructor.
     */
    public final XmppMessageWrapper owner;

    @Override
    public final void onConversationAdded(Conversation conversation) {
        // The argument here is 1.0f, smaller than the 5.0f that ContactsListener uses for contact
        // and favorites changes.
        XmppMessageWrapper.scheduleRosterPopulate(owner, 1.0f);
    }

    @Override
    public final void onConversationOpened(Conversation conversation) {
    }

    @Override
    public final void onConversationUpdated(Conversation conversation) {
    }

    @Override
    public final void onConversationsDeletedResult(List<String> deletedConversations, List<String> fetchconversations) {
    }

    @Override
    public final void onConversationsListUpdated() {
    }

    @Override
    public final void onMessageReceived(Conversation conversation, Message message) {
    }

    @Override
    public final void onMessageUpdated(Conversation conversation, Message message) {
    }

    @Override
    public final void onMessagesFetched(Conversation conversation, List<Message> messages, int totalMessageCount) {
    }

    @Override
    public final void onNeedsTptn() {
    }

    @Override
    public final void onSendGroupMessageNptnAllocationPolicyViolation(Conversation conversation, String messageId,
            Conversation otherConversation, String fromAddress, String toAddress, List<String> contactIds, int code, String reason) {
    }

    @Override
    public final void onSendGroupMessagePolicyViolation(Conversation conversation,
            Message message, int code, List<String> recipients, String reason) {
    }

    @Override
    public final void onSendMessageFailed(Conversation conversation, Message message, int code) {
    }

    @Override
    public final void onSendMessagePolicyViolation(Conversation conversation,
            Message message, int code, String title, String reason) {
    }

    @Override
    public final void onSendMessageSuccess(Conversation conversation, Message message, HashMap<String, String> ids) {
    }

    @Override
    public final void onTptnFailed(int error) {
    }

    @Override
    public final void onTptnSuccessfullyAllocated() {
    }

    @Override
    public final void onTypingChanged(Conversation conversation, ContactMethod contactMethod, boolean typing) {
    }

    @Override
    public final void onUserMessageBlocked(Conversation conversation, Message message) {
        // Only logs; the conversation and message are not inspected or forwarded.
        LogHelper.logDebug();
    }

    public ConversationListener(XmppMessageWrapper xmppMessageWrapper) {
        owner = xmppMessageWrapper;
    }
}
