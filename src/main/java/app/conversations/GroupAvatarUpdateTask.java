/*
 * Sets a group conversation's avatar URL in memory, writes it to the GroupConversation table with
 * an update-or-insert, and then notifies change listeners. The write runs under the lock of the
 * controller's database object and opens the database helper itself, so every path through the
 * block ends with closeDatabase.
 */
package app.conversations;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.gartabex.android.database.ConversationDatabase;
import com.gartabex.android.database.DatabaseHelper;
import com.gartabex.data.Conversation;
import com.gartabex.data.impl.ConversationImpl;
import com.gartabex.util.LogHelper;

public final class GroupAvatarUpdateTask implements Runnable {
    public final String avatarUrl;
    public final Conversation conversation;
    public final ConversationController manager;

    public GroupAvatarUpdateTask(final ConversationController manager, final Conversation conversation, final String avatarUrl) {
        this.manager = manager;
        this.conversation = conversation;
        this.avatarUrl = avatarUrl;
    }

    @Override
    public final void run() {
        ((ConversationImpl)this.conversation).setGroupConversationAvatarUrl(this.avatarUrl);
        final ConversationDatabase conversationDatabase = (ConversationDatabase) this.manager.database;
        synchronized (conversationDatabase) {
            final ContentValues values = DatabaseHelper.groupConversationToContentValues(this.conversation, this.avatarUrl);
            final SQLiteDatabase database = conversationDatabase.helper.openDatabase();
            if (database == null) {
                conversationDatabase.helper.closeDatabase();
                LogHelper.logWarning();
            }
            else {
                try {
                    final String groupConversationId = values.getAsString("group_conversation_id");
                    // A row with no group conversation id is neither updated nor inserted.
                    if (groupConversationId != null) {
                        // Insert the row only when no existing row was updated
                        final int updated = database.update("GroupConversation", values, "group_conversation_id IS ?",
                                new String[]{groupConversationId});
                        LogHelper.logDebug();
                        // An id that already has a row gives updated equal to 1 and no insert,
                        // while a new id gives 0 and one insert.
                        if (updated <= 0) {
                            LogHelper.logDebug();
                            database.insert("GroupConversation", null, values);
                        }
                    }
                }
                catch (Exception ex) {
                    // Any failure during the write is logged and swallowed, and listeners are
                    // still notified afterwards.
                    LogHelper.logError();
                }
                finally {
                    conversationDatabase.helper.closeDatabase();
                }
            }
        }
        this.manager.notifyConversationsChanged();
    }
}
