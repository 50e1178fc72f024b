/*
 * Marks a list of conversations as read for a persona in three stages: in memory, in the local
 * database and on the server. For each conversation it zeroes the unread count on the object and
 * in the controller's map, and it collects messages of the promo content type with status 4 from
 * the Message table. A non-empty collection replaces the controller's promoMessages. It then
 * zeroes nr_of_unread_messages for every id in one transaction and finally calls the API,
 * notifying change listeners only when the controller is not in the foreground.
 */
package app.conversations;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.gartabex.android.database.ConversationDatabase;
import com.gartabex.android.database.DatabaseHelper;
import com.gartabex.data.Conversation;
import com.gartabex.data.Message;
import com.gartabex.data.Persona;
import com.gartabex.data.impl.ConversationImpl;
import com.gartabex.exceptions.GartabexAuthorizationException;
import com.gartabex.util.LogHelper;

import app.ads4.AppInfo;
import app.gartabex.GartabexApiClient;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class MarkConversationsReadTask implements Runnable {
    public final List conversations;
    public final boolean markRemote;
    public final Persona persona;
    public final ConversationController manager;

    public MarkConversationsReadTask(final ConversationController manager, final List conversations, final Persona persona) {
        this.manager = manager;
        this.conversations = conversations;
        // markRemote is always true for tasks built with this constructor, and it is passed
        // straight to the API call.
        this.markRemote = true;
        this.persona = persona;
    }

    @Override
    public final void run() {
        // The list must hold Conversation objects. The raw iterator is cast element by element, so
        // any other type fails with ClassCastException.
        final Iterator<Conversation> iterator = this.conversations.iterator();
        final ArrayList<Message> list = new ArrayList<Message>();
        while (iterator.hasNext()) {
            final Conversation conversation = iterator.next();
            ((ConversationImpl)conversation).setNrOfUnreadMessages(0);
            this.manager.unreadCounts.put(conversation, 0);
            // Each conversation opens and closes the database on its own, so the query loop costs
            // one open per conversation.
            if (this.manager.database != null) {
                this.manager.userService.getUser();
                final ConversationDatabase conversationDatabase = (ConversationDatabase) this.manager.database;
                final ArrayList<Message> promoMessages = new ArrayList<Message>();
                final SQLiteDatabase database = conversationDatabase.helper.openDatabase();
                if (database == null) {
                    conversationDatabase.helper.closeDatabase();
                    LogHelper.logWarning();
                }
                else {
                    Cursor cursor = null;
                    try {
                        // Promo conversation messages that are still pending in this conversation
                        cursor = database.query("Message", DatabaseHelper.messageColumns,
                                "content_type = ? AND conversation_id = ? AND message_status = ?",
                                new String[]{String.valueOf(DatabaseHelper.ContentType.NPCONVO.ordinal()),
                                conversation.getId(), String.valueOf(4)}, null, null, null);
                        // An empty cursor adds nothing, and rows that cursorToMessage turns into
                        // null are skipped.
                        if (cursor.moveToFirst()) {
                            while (!cursor.isAfterLast()) {
                                final Message message = DatabaseHelper.cursorToMessage(cursor, this.manager.contactRepository);
                                if (message != null) {
                                    promoMessages.add(message);
                                }
                                cursor.moveToNext();
                            }
                        }
                    }
                    catch (Exception ex) {
                        LogHelper.logError();
                    }
                    finally {
                        // The cursor and the database are released in finally, so a failed query
                        // still closes both.
                        AppInfo.closeQuietly(cursor);
                        conversationDatabase.helper.closeDatabase();
                    }
                }
                // Messages are appended in the order the conversations are iterated.
                list.addAll(promoMessages);
            }
        }
        int trace = ConversationController.DEBUG_TRACE;
        list.size();
        LogHelper.logDebug();
        // An empty result keeps the previous promoMessages instead of clearing them.
        if (list.size() != 0) {
            this.manager.promoMessages = list;
        }
        if (this.manager.database != null) {
            final ConversationDatabase conversationDatabase = (ConversationDatabase) this.manager.database;
            final SQLiteDatabase database = conversationDatabase.helper.openDatabase();
            if (database == null) {
                conversationDatabase.helper.closeDatabase();
                LogHelper.logWarning();
            }
            else try {
                // One compiled statement is rebound for each id inside a single transaction.
                // Either every id is zeroed, or, if an exception skips setTransactionSuccessful,
                // none is.
                final SQLiteStatement statement = database.compileStatement("UPDATE Conversation SET nr_of_unread_messages = 0 WHERE conversation_id = ?;");
                if (statement != null) {
                    database.beginTransaction();
                    try {
                        for (int i = 0; i < this.conversations.size(); i++) {
                            statement.clearBindings();
                            statement.bindString(1, ((Conversation) this.conversations.get(i)).getId());
                            statement.execute();
                        }
                        database.setTransactionSuccessful();
                    }
                    finally {
                        database.endTransaction();
                        // The statement is closed in the same finally as endTransaction, so it is
                        // released even when a row update throws.
                        statement.close();
                    }
                }
            }
            catch (Exception ex) {
                LogHelper.logError();
            }
            finally {
                conversationDatabase.helper.closeDatabase();
            }
        }
        try {
            // A null API client skips the server call but still lets the foreground check below
            // run.
            if (this.manager.apiClient != null) {
                ((GartabexApiClient) this.manager.apiClient).markConversationsAsRead(this.conversations, this.persona, this.markRemote);
            }
            if (!this.manager.foreground) {
                this.manager.notifyConversationsChanged();
            }
        }
        catch (GartabexAuthorizationException ex) {
            ex.printStackTrace();
            // An authorization failure logs the user out when a user service exists, and local
            // counts stay at zero.
            if (this.manager.userService != null) {
                this.manager.userService.logout();
            }
        }
    }
}
