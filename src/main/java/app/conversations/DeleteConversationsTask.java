/*
 * Deletes a batch of conversations on the server for the current user, mirrors a successful delete
 * in the local store and the controller, and reports the outcome to every registered listener. The
 * API returns one boolean for the whole batch, so each conversation goes entirely into the deleted
 * list or entirely into the not-deleted list. Afterwards it clears the persona's has-messages flag
 * if the controller holds no conversations, and it sends a change notification only when something
 * was deleted.
 */
package app.conversations;

import com.gartabex.data.Conversation;
import com.gartabex.data.User;
import com.gartabex.exceptions.GartabexAuthorizationException;
import com.gartabex.util.LogHelper;
import com.gartabex.android.database.ConversationDatabase;

import app.messaging2.ConversationListener;
import app.gartabex.GartabexApiClient;

import java.util.ArrayList;
import java.util.List;

public final class DeleteConversationsTask implements Runnable {
    public final List conversations;
    public final ConversationController manager;

    public DeleteConversationsTask(final ConversationController manager, final List conversations) {
        this.manager = manager;
        this.conversations = conversations;
    }

    @Override
    public final void run() {
        final User user = this.manager.userService.getUser();
        // Without a signed-in user nothing is sent to the server and no listener is told.
        if (user == null) {
            int trace = ConversationController.DEBUG_TRACE;
            LogHelper.logDebug();
            return;
        }
        // These ids are what listeners receive. Null entries in the input list are skipped and
        // appear in neither list.
        final ArrayList<String> deletedIds = new ArrayList<String>();
        final ArrayList<String> notDeletedIds = new ArrayList<String>();
        boolean deleteConversations;
        try {
            deleteConversations = ((GartabexApiClient) this.manager.apiClient).deleteConversations(this.conversations, user);
        }
        catch (GartabexAuthorizationException ex) {
            // An authorization failure logs the user out and ends the task, so listeners get no
            // result.
            ex.printStackTrace();
            this.manager.userService.logout();
            return;
        }
        for (final Conversation conversation : (List<Conversation>) this.conversations) {
            if (conversation != null) {
                // A conversation deleted on the server leaves the store with its messages and group members.
                if (deleteConversations && this.manager.database != null) {
                    ((ConversationDatabase) this.manager.database).deleteConversation(conversation);
                    // Conversations of type 2 also have group member rows, which are removed along
                    // with them.
                    if (conversation.getType() == 2) {
                        ((ConversationDatabase) this.manager.database).deleteGroupMembers(conversation);
                    }
                }
                if (deleteConversations) {
                    deletedIds.add(conversation.getId());
                    // This removal sits outside the database check, so it runs even when no
                    // database is attached.
                    this.manager.removeConversationListener(conversation);
                }
                else {
                    notDeletedIds.add(conversation.getId());
                }
            }
        }
        synchronized (this.manager.conversationsLock) {
            // When the controller holds no conversations, the current persona is marked as having none.
            if (this.manager.conversations.isEmpty()) {
                this.manager.settings.setHasMessages(user.getCurrentPersona(), false);
            }
        }
        if (!deletedIds.isEmpty()) {
            this.manager.notifyConversationsChanged();
        }
        // Iterating under the list's own lock keeps the loop from overlapping with changes made by
        // code that locks the same list.
        synchronized (this.manager.listeners) {
            for (final ConversationListener conversationListener : this.manager.listeners) {
                conversationListener.onConversationsDeletedResult(deletedIds, notDeletedIds);
            }
        }
    }
}
