package app.contacts;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.gartabex.android.database.ConversationDatabase;
import com.gartabex.android.database.DatabaseHelper;
import com.gartabex.data.ContactMethod;
import com.gartabex.util.JidUtil;
import com.gartabex.util.LogHelper;

import app.ads4.AppInfo;
import app.json.StringListType;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Stores the current conversation count of a contact method in the DeleteFrequentContacts table
 */
public final class FrequentContactUpdateTask implements Runnable {
    public final ContactManager owner;
    public final ContactMethod contactMethod;

    public FrequentContactUpdateTask(final ContactManager owner, final ContactMethod contactMethod) {
        this.owner = owner;
        this.contactMethod = contactMethod;
    }

    @Override
    public void run() {
        // Two steps: find the message count of the conversation holding this JID, then store it
        // keyed by JID.
        final ConversationDatabase conversationDatabase = (ConversationDatabase) owner.adEvents;
        // count the messages of the conversation that holds this contact method, 0 if there is none
        int count = 0;
        // Every openDatabase call is paired with closeDatabase, including when it returns null.
        final SQLiteDatabase database = conversationDatabase.databaseManager.openDatabase();
        if (database == null) {
            conversationDatabase.databaseManager.closeDatabase();
            LogHelper.logInfo();
        } else {
            Cursor cursor = null;
            try {
                // Groups messages by the conversation's JSON contact_methods text, largest count
                // first. The first row that contains this JID therefore carries the highest count.
                cursor = database.rawQuery("SELECT Conversation.contact_methods, count(*) FROM Message INNER JOIN Conversation ON Message.conversation_id = Conversation.conversation_id GROUP BY Conversation.contact_methods ORDER BY count(*) DESC ",
                        null);
                if (cursor.moveToFirst()) {
                    while (!cursor.isAfterLast()) {
                        final String contactMethods = cursor.getString(0);
                        final int conversationCount = cursor.getInt(1);
                        // Rows with a null or empty contact_methods column are skipped.
                        if (!TextUtils.isEmpty(contactMethods)) {
                            final Type listType = new StringListType().type;
                            // The column is parsed as a JSON list each row and matched on the JID
                            // form of the contact method.
                            if (((ArrayList) new Gson().fromJson(contactMethods, listType))
                                    .contains(JidUtil.toJid(contactMethod))) {
                                count = conversationCount;
                                break;
                            }
                        }
                        cursor.moveToNext();
                    }
                }
            } catch (final Exception e) {
                // A failed query or parse leaves count at 0, and that 0 is still written below.
                LogHelper.logError();
            } finally {
                conversationDatabase.databaseManager.closeDatabase();
                AppInfo.closeQuietly(cursor);
            }
        }

        // store the current count of conversations present in the database
        String address = JidUtil.toJid(contactMethod);
        final String tag = DatabaseHelper.class.getSimpleName();
        final ContentValues values = new ContentValues();
        values.put("address", address);
        values.put("count", Integer.valueOf(count));
        final SQLiteDatabase writableDatabase = conversationDatabase.databaseManager.openDatabase();
        if (writableDatabase == null) {
            conversationDatabase.databaseManager.closeDatabase();
            LogHelper.logInfo();
        } else {
            try {
                // Updates an existing row first. A new row is inserted only when the update
                // touched none.
                if (writableDatabase.update("DeleteFrequentContacts", values, "address IS ?",
                        new String[]{address}) > 0) {
                    LogHelper.logDebug();
                } else if (writableDatabase.insert("DeleteFrequentContacts", null, values) > -1L) {
                    LogHelper.logDebug();
                }
            } catch (final Exception e) {
                LogHelper.logError();
            } finally {
                conversationDatabase.databaseManager.closeDatabase();
            }
        }
    }
}
