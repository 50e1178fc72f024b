package app.conversations;

import com.gartabex.data.Conversation;
import com.gartabex.exceptions.GartabexAuthorizationException;
import com.gartabex.network.responses.ConversationsResponse;
import com.gartabex.util.LogHelper;

import java.util.ArrayList;
import java.util.List;

import app.gartabex.GartabexApiClient;

/**
 * Fetches one conversation's history on the network executor: the page before the oldest loaded
 * message when olderMessages is set, otherwise the newest page. The page is merged like any
 * history page, the conversation reloaded from the store, and listeners told; an authorization
 * failure logs the user out instead.
 */
public final class HistoryFetchTask implements Runnable {
    public final ConversationController manager;
    public final boolean olderMessages;
    public final Conversation conversation;

    public HistoryFetchTask(final ConversationController manager, final boolean olderMessages, final Conversation conversation) {
        this.manager = manager;
        this.olderMessages = olderMessages;
        this.conversation = conversation;
    }

    @Override
    public final void run() {
        if (this.olderMessages) {
            this.manager.fetchOlderMessages(this.conversation);
            return;
        }
        if (this.manager.apiClient == null || this.manager.selfContactMethod == null) {
            return;
        }
        ConversationsResponse response;
        try {
            response = ((GartabexApiClient) this.manager.apiClient).fetchConversationsByJid(
                    this.manager.selfContactMethod.getAddress(), this.conversation.getId(), System.currentTimeMillis());
        } catch (GartabexAuthorizationException e) {
            LogHelper.logError();
            this.manager.userService.logout();
            return;
        }
        if (response != null && response.getResponseBody() != null && this.manager.urlHelper.isValidResponse(response)) {
            int length = response.getResponseBody().getData() != null && response.getResponseBody().getData().getMessages() != null
                    ? response.getResponseBody().getData().getMessages().length : 0;
            List list = ConversationController.processConversationsResponse(this.manager, response, false);
            ConversationController.reloadMessages(this.manager, this.conversation, false);
            ConversationController.notifyHistoryFetched(this.manager, this.conversation, list, length);
        } else {
            ConversationController.notifyHistoryFetched(this.manager, this.conversation, new ArrayList<>(), 0);
        }
    }
}
