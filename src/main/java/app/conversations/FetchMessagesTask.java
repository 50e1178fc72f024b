/*
 * Picks a reference conversation from the controller, asks the server for conversations relative
 * to the timestamp of that conversation's first message, and merges a valid response back into the
 * controller. A successful merge reloads the current persona's conversations and notifies change
 * listeners. An invalid response or a missing self address ends with only a debug log.
 */
package app.conversations;

import com.gartabex.data.ContactMethod;
import com.gartabex.data.Conversation;
import com.gartabex.exceptions.GartabexAuthorizationException;
import com.gartabex.network.responses.ConversationsResponse;
import com.gartabex.util.LogHelper;

import app.gartabex.GartabexApiClient;

public final class FetchMessagesTask implements Runnable {
    public final ConversationController manager;

    public FetchMessagesTask(final ConversationController manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {
        final ConversationController manager = this.manager;
        Conversation conversation;
        synchronized (manager.conversationsLock) {
            // Latest conversation that has messages, else the first one
            conversation = null;
            // The scan runs from the end of the list backwards. With three conversations where
            // only indexes 0 and 2 have messages, index 2 is chosen.
            for (int i = manager.conversations.size() - 1; i > -1; --i) {
                if (!manager.conversations.get(i).getMessages().isEmpty()) {
                    conversation = manager.conversations.get(i);
                    break;
                }
            }
            if (conversation == null && !manager.conversations.isEmpty()) {
                conversation = manager.conversations.get(0);
            }
        }
        // The fallback to index 0 can pick a conversation with no messages, which is rejected
        // here, so a list where every conversation is empty fetches nothing.
        if (conversation == null || conversation.getMessages().isEmpty()) {
            return;
        }
        // The timestamp of the first message in that conversation's list is the reference value
        // sent to the server.
        final long timestamp = conversation.getMessages().get(0).getTimestamp();
        int trace = ConversationController.DEBUG_TRACE;
        if (this.manager.selfContactMethod == null) {
            LogHelper.logDebug();
            return;
        }
        this.manager.selfContactMethod.getAddress();
        LogHelper.logDebug();
        LogHelper.logDebug();
        final ConversationsResponse fetchConversations;
        try {
            fetchConversations = ((GartabexApiClient) this.manager.apiClient).fetchConversations(this.manager.selfContactMethod.getAddress(), timestamp);
        }
        catch (GartabexAuthorizationException ex) {
            // An authorization failure logs the user out and ends the task.
            ex.printStackTrace();
            this.manager.userService.logout();
            return;
        }
        if (this.manager.urlHelper.isValidResponse(fetchConversations)) {
            final ContactMethod selfContactMethod = this.manager.selfContactMethod;
            // The self contact method is read again after the request, so merging happens only if
            // it is still set and has an address at that point.
            if (selfContactMethod != null && selfContactMethod.getAddress() != null) {
                ConversationController.processConversationsResponse(this.manager, fetchConversations, true);
                this.manager.loadConversations(this.manager.userService.getUser().getCurrentPersona());
                this.manager.notifyConversationsChanged();
                return;
            }
        }
        LogHelper.logDebug();
    }
}
