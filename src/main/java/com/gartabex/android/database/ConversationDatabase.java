package com.gartabex.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import app.contacts.api.ContactService;
import app.database.MessageStore;

import com.gartabex.data.CallLog;
import com.gartabex.data.Conversation;
import com.gartabex.data.Favorite;
import com.gartabex.data.Message;
import com.gartabex.data.Persona;
import com.gartabex.data.User;
import com.gartabex.data.VoiceMailCallLog;
import com.gartabex.util.LogHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The app's local store over DatabaseHelper's schema: conversations (and group conversations),
 * messages, call logs and favourites.
 */
public final class ConversationDatabase implements MessageStore {

    public final DatabaseHelper helper;
    /** The same helper, under the name the conversation and message code reaches it by. */
    public final DatabaseHelper databaseManager;
    public ContactService contactService;

    public ConversationDatabase(Context context) {
        this.helper = new DatabaseHelper(context);
        this.databaseManager = this.helper;
    }

    public final void setContactService(ContactService contactService) {
        this.contactService = contactService;
    }

    private SQLiteDatabase db() {
        return helper.getWritableDatabase();
    }

    private static String ownerJid(Persona persona) {
        return persona == null || persona.getJidContactMethod() == null ? null : persona.getJidContactMethod().getAddress();
    }

    // --- conversations ---

    public final ArrayList<Conversation> loadConversations(Persona persona, ContactService contacts) {
        ArrayList<Conversation> list = new ArrayList<>();
        try (Cursor cursor = db().query("Conversation", DatabaseHelper.conversationColumns, "owner_jid=?", new String[]{ownerJid(persona)}, null, null, "last_activity_timestamp DESC")) {
            while (cursor.moveToNext()) {
                Conversation conversation = DatabaseHelper.cursorToConversation(cursor, persona, contacts);
                if (conversation != null) {
                    list.add(conversation);
                }
            }
        }
        return list;
    }

    public final void saveConversation(Conversation conversation, Persona persona) {
        ContentValues values = DatabaseHelper.conversationToContentValues(conversation, persona);
        SQLiteDatabase db = db();
        if (db.update("Conversation", values, "conversation_id=?", new String[]{conversation.getId()}) == 0) {
            db.insert("Conversation", null, values);
        }
        if (conversation.getType() == 2) {
            updateGroupConversation(conversation);
        }
    }

    public final void saveConversation(Conversation conversation) {
        ContentValues values = new ContentValues();
        values.put("conversation_topic", conversation.getTopic());
        values.put("conversation_remote_id", conversation.getRemoteId());
        db().update("Conversation", values, "conversation_id=?", new String[]{conversation.getId()});
    }

    public final void updateConversations(List<Conversation> conversations) {
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            for (Conversation conversation : conversations) {
                ContentValues values = new ContentValues();
                values.put("conversation_topic", conversation.getTopic());
                values.put("conversation_remote_id", conversation.getRemoteId());
                db.update("Conversation", values, "conversation_id=?", new String[]{conversation.getId()});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public final void updateConversationTopic(Conversation conversation) {
        ContentValues values = new ContentValues();
        values.put("conversation_topic", conversation.getTopic());
        db().update("Conversation", values, "conversation_id=?", new String[]{conversation.getId()});
    }

    public final void saveConversationBackground(Conversation conversation) {
        ContentValues values = new ContentValues();
        values.put("background_image", conversation.getBackgroundImage());
        db().update("Conversation", values, "conversation_id=?", new String[]{conversation.getId()});
        if (conversation.getType() == 2) {
            ContentValues group = new ContentValues();
            group.put("group_background_image", conversation.getBackgroundImage());
            db().update("GroupConversation", group, "group_conversation_id=?", new String[]{conversation.getId()});
        }
    }

    public final void updateGroupConversation(Conversation conversation) {
        ContentValues values = DatabaseHelper.groupConversationToContentValues(conversation, conversation.getGroupConversationAvatarUrl());
        SQLiteDatabase db = db();
        if (db.update("GroupConversation", values, "group_conversation_id=?", new String[]{conversation.getId()}) == 0) {
            db.insert("GroupConversation", null, values);
        }
    }

    public final String getGroupAvatarUrl(Conversation conversation) {
        try (Cursor cursor = db().query("GroupConversation", new String[]{"group_conversation_avatar_url"}, "group_conversation_id=?", new String[]{conversation.getId()}, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    /**
     * The message count each address had when it was taken off the frequent contacts
     * (DeleteFrequentContacts), by address.
     */
    public final HashMap<String, Integer> getAddressCounts() {
        HashMap<String, Integer> counts = new HashMap<>();
        try (Cursor cursor = db().query("DeleteFrequentContacts", new String[]{"address", "count"}, null, null, null, null, null)) {
            while (cursor.moveToNext()) {
                counts.put(cursor.getString(0), cursor.getInt(1));
            }
        }
        return counts;
    }

    /** Whether any group conversation is stored (a number change would leave its groups). */
    public final boolean hasGroupConversations() {
        return DatabaseUtils.queryNumEntries(db(), "GroupConversation") > 0;
    }

    public final void deleteConversation(Conversation conversation) {
        SQLiteDatabase db = db();
        db.delete("Message", "conversation_id=?", new String[]{conversation.getId()});
        db.delete("Conversation", "conversation_id=?", new String[]{conversation.getId()});
    }

    public final void deleteGroupMembers(Conversation conversation) {
        db().delete("GroupConversation", "group_conversation_id=?", new String[]{conversation.getId()});
    }

    // --- messages ---

    public final ArrayList<Message> loadMessages(String conversationId, User user, ContactService contacts, boolean reload) {
        ArrayList<Message> list = new ArrayList<>();
        try (Cursor cursor = db().query("Message", DatabaseHelper.messageColumns, "conversation_id=?", new String[]{conversationId}, null, null, "timestamp ASC")) {
            while (cursor.moveToNext()) {
                Message message = DatabaseHelper.cursorToMessage(cursor, contacts);
                if (message != null) {
                    list.add(message);
                }
            }
        }
        return list;
    }

    public final Message loadMessage(String messageId, ContactService contacts) {
        try (Cursor cursor = db().query("Message", DatabaseHelper.messageColumns, "message_id=?", new String[]{messageId}, null, null, null)) {
            return cursor.moveToFirst() ? DatabaseHelper.cursorToMessage(cursor, contacts) : null;
        }
    }

    public final ArrayList<Message> loadMessagesWithStatus(User user, ContactService contacts, int status) {
        ArrayList<Message> list = new ArrayList<>();
        try (Cursor cursor = db().query("Message", DatabaseHelper.messageColumns, "message_status=?", new String[]{String.valueOf(status)}, null, null, "timestamp ASC")) {
            while (cursor.moveToNext()) {
                Message message = DatabaseHelper.cursorToMessage(cursor, contacts);
                if (message != null) {
                    list.add(message);
                }
            }
        }
        return list;
    }

    public final void saveMessage(Message message, Conversation conversation, User user) {
        db().insertWithOnConflict("Message", null, DatabaseHelper.messageToContentValues(message, conversation), SQLiteDatabase.CONFLICT_REPLACE);
        if (user != null && conversation != null) {
            saveConversation(conversation, user.getCurrentPersona());
        }
    }

    public final void insertMessage(Message message, Conversation conversation, User user) {
        saveMessage(message, conversation, user);
    }

    public final void saveConvoMessage(Message message, Conversation conversation, User user) {
        saveMessage(message, conversation, user);
    }

    public final void saveMessagesAndConversations(List<Message> messages, List<Conversation> conversations, User user) {
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            Persona persona = user == null ? null : user.getCurrentPersona();
            for (Conversation conversation : conversations) {
                saveConversation(conversation, persona);
            }
            for (Message message : messages) {
                Conversation owner = null;
                for (Conversation conversation : conversations) {
                    if (conversation.getId() != null && conversation.getId().equals(message.getConversationId())) {
                        owner = conversation;
                    }
                }
                db.insertWithOnConflict("Message", null, DatabaseHelper.messageToContentValues(message, owner), SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public final void deleteMessage(String messageId) {
        db().delete("Message", "message_id=?", new String[]{messageId});
    }

    /**
     * The newest time of a message that came from the server, 0 when there is none.
     */
    public final long getLastSyncTime() {
        try (Cursor cursor = db().rawQuery("SELECT MAX(timestamp) FROM Message WHERE is_local=0", null)) {
            return cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getLong(0) : 0L;
        }
    }

    // --- call logs ---

    public final ArrayList<CallLog> loadCallLogs(ContactService contacts) {
        ArrayList<CallLog> list = new ArrayList<>();
        try (Cursor cursor = db().query("calllogs", DatabaseHelper.callLogColumns, null, null, null, null, "callTimeStamp DESC")) {
            while (cursor.moveToNext()) {
                CallLog callLog = DatabaseHelper.cursorToCallLog(cursor, contacts);
                if (callLog != null) {
                    list.add(callLog);
                }
            }
        }
        return list;
    }

    public final void saveCallLog(CallLog callLog) {
        ContentValues values = new ContentValues();
        values.put("callid", callLog.getCallId());
        values.put("callType", callLog.getCallType().name());
        values.put("callIsRead", callLog.isRead() ? 1 : 0);
        values.put("conversationId", callLog.getConversationId());
        values.put("callCost", callLog.getCost());
        values.put("callDuration", callLog.getDuration());
        values.put("callTimeStamp", callLog.getCallTimeStamp());
        values.put("otherPartyAddress", callLog.getOtherPartyAddress());
        String voicemail = "";
        if (callLog instanceof VoiceMailCallLog) {
            VoiceMailCallLog voiceMail = (VoiceMailCallLog) callLog;
            try {
                JSONObject entry = new JSONObject();
                entry.put("voicemailUrl", voiceMail.getVoicemailUrl());
                entry.put("mimeType", voiceMail.getMimeType());
                entry.put("assetType", voiceMail.getAssetType());
                entry.put("key", voiceMail.getKey());
                voicemail = new JSONArray().put(entry).toString();
            } catch (JSONException e) {
                LogHelper.logError();
            }
        }
        values.put("voicemail_content", voicemail);
        SQLiteDatabase db = db();
        if (db.update("calllogs", values, "callid=?", new String[]{callLog.getCallId()}) == 0) {
            db.insert("calllogs", null, values);
        }
    }

    // --- favourites ---

    public final void saveFavorite(Favorite favorite) {
        ContentValues values = new ContentValues();
        values.put("look_up_key", favorite.getLookUpKey());
        values.put("address", favorite.getContactAddress());
        values.put("display_name", favorite.getContactMethodType().ordinal());
        values.put("owner", favorite.getOwner());
        db().insert("favorites", null, values);
    }

    public final void removeFavorite(Favorite favorite) {
        db().delete("favorites", "address=? AND owner=?", new String[]{favorite.getContactAddress(), favorite.getOwner()});
    }

    @Override
    public final void destroy() {
        helper.close();
    }
}
