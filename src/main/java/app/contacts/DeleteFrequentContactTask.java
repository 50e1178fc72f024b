package app.contacts;

import android.database.sqlite.SQLiteDatabase;

import com.gartabex.android.database.ConversationDatabase;
import com.gartabex.data.ContactMethod;
import com.gartabex.util.JidUtil;
import com.gartabex.util.LogHelper;

/**
 * Deletes this contact method's DeleteFrequentContacts row, matched by JID, then reloads frequent
 * people.
 */
public final class DeleteFrequentContactTask implements Runnable {

    public final ContactManager owner;
    public final ContactMethod contactMethod;

    public DeleteFrequentContactTask(final ContactManager owner, final ContactMethod contactMethod) {
        this.owner = owner;
        this.contactMethod = contactMethod;
    }

    @Override
    public void run() {
        final ConversationDatabase conversationDatabase = (ConversationDatabase) owner.adEvents;
        final SQLiteDatabase database = conversationDatabase.databaseManager.openDatabase();
        if (database == null) {
            conversationDatabase.databaseManager.closeDatabase();
            LogHelper.logInfo();
        } else {
            try {
                database.delete("DeleteFrequentContacts", "address = ?", new String[]{JidUtil.toJid(contactMethod)});
                LogHelper.logDebug();
            } catch (final Exception e) {
                LogHelper.logError();
            } finally {
                conversationDatabase.databaseManager.closeDatabase();
            }
        }
        // The reload always runs, even when the database could not be opened or the delete failed.
        owner.loadFrequentPeople();
    }
}
