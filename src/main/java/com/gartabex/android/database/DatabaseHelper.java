/*
 * Maps the app's chat data (conversations, group conversations, messages, call logs, favorites and
 * personas) between model objects and rows of a local SQLite database, and creates that database's
 * schema. The static cursorTo… methods read the current row of a Cursor into model objects, and
 * the ones that take a ContactService cast it to ContactManager to turn stored JIDs back into
 * ContactMethod or Persona objects. The write side fills ContentValues or binds an
 * SQLiteStatement. Message subtypes are stored as a ContentType ordinal in content_type plus a
 * one-element JSON array in content_url, which cursorToMessage parses back with Gson. The instance
 * part opens the schema through SQLiteOpenHelper and counts units of work, so each openDatabase
 * call needs a matching closeDatabase call.
 */
package com.gartabex.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.gartabex.android.GartaBexApplication;
import com.gartabex.data.CallLog;
import com.gartabex.data.ContactMethod;
import com.gartabex.data.Conversation;
import com.gartabex.data.Favorite;
import com.gartabex.data.GameMessage;
import com.gartabex.data.Message;
import com.gartabex.data.MultiMediaMessage;
import com.gartabex.data.NpConvoMessage;
import com.gartabex.data.Persona;
import com.gartabex.data.impl.CallLogImpl;
import com.gartabex.data.impl.ConversationImpl;
import com.gartabex.data.impl.FavoriteImpl;
import com.gartabex.data.impl.GameMessageImpl;
import com.gartabex.data.impl.MessageContentImpl;
import com.gartabex.data.impl.MessageImpl;
import com.gartabex.data.impl.MultiMediaMessageImpl;
import com.gartabex.data.impl.NpConvoMessageImpl;
import com.gartabex.data.impl.PersonaImpl;
import com.gartabex.data.impl.VoiceMailCallLogImpl;
import com.gartabex.util.JidUtil;
import com.gartabex.util.LogHelper;

import app.contacts.ContactManager;
import app.contacts.api.ContactService;
import app.ads4.ContactMethodUtil;
import app.services.AppServices;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Used to create and access the database
 *
 */
public final class DatabaseHelper extends SQLiteOpenHelper {
    public static final String className = DatabaseHelper.class.getName();

    /**
     * Application-wide components taken from GartaBexApplication in the constructor; this class
     * only stores them.
     */
    public final AppServices appDependencies;
    /** Units of work open at the moment (openDatabase minus closeDatabase). */
    private int openCount;

    /**
     * Holder idiom: the JVM creates the shared Gson only when GsonHolder is first touched, and
     * class initialization makes that happen once across threads; a Gson instance can be shared
     * between threads.
     */
    public static final class GsonHolder {
        public static final Gson gson = new Gson();
    }

    /**
     * Column names of the Conversation table without its _id key, in the order
     * conversationToContentValues writes them.
     */
    public static final String[] conversationColumns = new String[]{
            "owner_jid",
            "conversation_id",
            "conversation_remote_id",
            "conversation_topic",
            "contact_methods",
            "type",
            "last_activity_timestamp",
            "nr_of_unread_messages",
            "background_image"
    };

    /**
     * Column names of GroupConversation without _id, matching the keys
     * groupConversationToContentValues writes.
     */
    public static final String[] groupConversationColumns = new String[]{
            "group_conversation_remote_id",
            "group_conversation_id",
            "group_conversation_avatar_url",
            "group_background_image"
    };

    /**
     * Message table columns in table order; bindMessage binds parameter n to the nth name here, so
     * a statement built from this list lines up with its indices (message_id is 1, message_type is
     * 11).
     */
    public static final String[] messageColumns = new String[]{
            "message_id",
            "conversation_id",
            "author_jid",
            "timestamp",
            "content_text",
            "content_url",
            "content_type",
            "message_status",
            "is_local",
            "recipient_jid",
            "message_type"
    };

    /**
     * Call log column names; here callCost comes before voicemail_content while the calllogs table
     * has the reverse, so positions in this list are not table positions.
     */
    public static final String[] callLogColumns = new String[]{
            "callid",
            "callType",
            "callIsRead",
            "conversationId",
            "callCost",
            "voicemail_content",
            "callDuration",
            "callTimeStamp",
            "otherPartyAddress"
    };

    /**
     * display_name here holds the ContactMethodType ordinal that cursorToFavorite reads, not a
     * text name; the table declares owner before display_name, unlike this list.
     */
    @SuppressWarnings("FieldCanBeLocal")
    public static final String[] favoriteColumns = new String[]{
            "look_up_key",
            "address",
            "display_name",
            "owner"
    };

    /**
     * Binds a message into a prepared statement whose 11 parameters follow messageColumns, and
     * returns that same statement so the caller can execute it. The content_url/content_type pair
     * depends on the runtime subtype: multimedia, game and NpConvo messages get their one-element
     * JSON array, anything else gets an empty string with TEXT. The message must be a MessageImpl
     * with a non-null author, as the cast and the getPersona call require.
     */
    public static SQLiteStatement bindMessage(final SQLiteStatement statement, final Message message, final Conversation conversation) {
        statement.bindString(1, message.getId());
        statement.bindString(2, message.getConversationId());
        statement.bindString(3, JidUtil.toJid(message.getAuthor()));
        statement.bindLong(4, message.getTimestamp());
        // A missing content or text is bound as an empty string rather than NULL, unlike
        // messageToContentValues, which stores NULL.
        statement.bindString(5, message.getContent() != null && message.getContent().getText() != null ?
                message.getContent().getText() : "");
        // The first matching instanceof wins, which matters only for a class implementing more
        // than one of these interfaces.
        if (message instanceof MultiMediaMessage) {
            statement.bindString(6, multiMediaMessageToJson((MultiMediaMessage) message));
            statement.bindLong(7, ContentType.MULTIMEDIA.ordinal());
        } else if (message instanceof GameMessage) {
            statement.bindString(6, gameMessageToJson((GameMessage) message));
            statement.bindLong(7, ContentType.GAME.ordinal());
        } else if (message instanceof NpConvoMessage) {
            statement.bindString(6, npConvoMessageToJson((NpConvoMessage) message));
            statement.bindLong(7, ContentType.NPCONVO.ordinal());
        } else {
            statement.bindString(6, "");
            statement.bindLong(7, ContentType.TEXT.ordinal());
        }
        statement.bindLong(8, message.getMessageStatus());
        // Only MessageImpl exposes isLocalMessage; 1 means local, 0 otherwise.
        statement.bindLong(9, ((MessageImpl) message).isLocalMessage() ? 1 : 0);
        // The recipient is derived from the conversation and the author's persona; when it is
        // null, parameters 10 and 11 are not bound in this call.
        final ContactMethod recipient = ContactMethodUtil.getRecipient(conversation, message.getAuthor().getPersona());

        Objects.toString(conversation);
        LogHelper.logDebug();
        if (recipient != null) {
            String recipientJid = JidUtil.toJid(recipient);
            statement.bindString(10, recipientJid);

            // message_type is the sum of the SMS-domain flags of the recipient JID and the author
            // JID, so both sides contribute; for example, flags of 1 and 0 store 1.
            int messageType = JidUtil.getSmsDomainFlag(recipientJid);
            messageType += JidUtil.getSmsDomainFlag(JidUtil.toJid(message.getAuthor()));
            statement.bindLong(11, messageType);
        } else {
            LogHelper.logDebug();
        }

        return statement;
    }

    /**
     * Reads the current calllogs row. An empty or NULL voicemail_content yields a plain
     * CallLogImpl; anything else yields a VoiceMailCallLogImpl filled from the first object of the
     * JSON array in that column. callType must be the exact name of a CallLog.CallType constant,
     * or valueOf throws IllegalArgumentException. Returns null when the voicemail JSON cannot be
     * parsed, the array is empty or any of its four keys is missing, because org.json throws
     * JSONException in those cases.
     */
    public static CallLog cursorToCallLog(final Cursor cursor, final ContactService contactService) {
        String voiceMailContent = cursor.getString(cursor.getColumnIndex("voicemail_content"));

        if (TextUtils.isEmpty(voiceMailContent)) {
            CallLogImpl callLog = new CallLogImpl();
            callLog.setCallId(cursor.getString(cursor.getColumnIndex("callid")));
            callLog.setCallType(CallLog.CallType.valueOf(cursor.getString(cursor.getColumnIndex("callType"))));
            // Any non-zero callIsRead counts as read.
            callLog.setAsRead(cursor.getInt(cursor.getColumnIndex("callIsRead")) == 0 ? false : true);
            callLog.setConversationId(cursor.getString(cursor.getColumnIndex("conversationId")));
            callLog.setCost(cursor.getInt(cursor.getColumnIndex("callCost")));
            callLog.setDuration(cursor.getInt(cursor.getColumnIndex("callDuration")));
            callLog.setCallTimeStamp(cursor.getLong(cursor.getColumnIndex("callTimeStamp")));
            callLog.setOtherPartyAddress(cursor.getString(cursor.getColumnIndex("otherPartyAddress")));

            String otherPartyAddress = cursor.getString(cursor.getColumnIndex("otherPartyAddress"));
            // The address is resolved to a ContactMethod through ContactManager; a contactService
            // of another type makes the cast throw ClassCastException.
            ContactMethod otherPartyContactMethod = ((ContactManager) contactService).getContactMethod(otherPartyAddress);

            callLog.setOtherPartyContactMethod(otherPartyContactMethod);

            return callLog;
        } else {
            VoiceMailCallLogImpl callLog = new VoiceMailCallLogImpl();
            callLog.setCallId(cursor.getString(cursor.getColumnIndex("callid")));
            callLog.setCallType(CallLog.CallType.valueOf(cursor.getString(cursor.getColumnIndex("callType"))));
            callLog.setAsRead(cursor.getInt(cursor.getColumnIndex("callIsRead")) == 0 ? false : true);
            callLog.setConversationId(cursor.getString(cursor.getColumnIndex("conversationId")));
            callLog.setCost(cursor.getInt(cursor.getColumnIndex("callCost")));
            callLog.setDuration(cursor.getInt(cursor.getColumnIndex("callDuration")));
            callLog.setCallTimeStamp(cursor.getLong(cursor.getColumnIndex("callTimeStamp")));
            callLog.setOtherPartyAddress(cursor.getString(cursor.getColumnIndex("otherPartyAddress")));

            String otherPartyAddress = cursor.getString(cursor.getColumnIndex("otherPartyAddress"));
            ContactMethod otherPartyContactMethod = ((ContactManager) contactService).getContactMethod(otherPartyAddress);

            callLog.setOtherPartyContactMethod(otherPartyContactMethod);

            try {
                // Expected shape: an array whose first object has voicemailUrl, mimeType,
                // assetType and key; entries after index 0 are ignored.
                JSONArray voiceMailEntries = new JSONArray(voiceMailContent);
                JSONObject voiceMailEntry = voiceMailEntries.getJSONObject(0);

                if (null != voiceMailEntry) {
                    callLog.setVoicemailUrl(voiceMailEntry.getString("voicemailUrl"));
                    callLog.setMimeType(voiceMailEntry.getString("mimeType"));
                    callLog.setAssetType(voiceMailEntry.getString("assetType"));
                    callLog.setKey(voiceMailEntry.getString("key"));
                    return callLog;
                }
                return null;

            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }


    }

    /**
     * Rebuilds a ConversationImpl from a Conversation row. contact_methods must hold a JSON array
     * of JID strings as written by conversationToContentValues. Each JID is resolved through
     * ContactManager and added in array order, so ["a","b"] adds a's contact method and then b's.
     */
    public static Conversation cursorToConversation(final Cursor cursor, final Persona currentlyLoggedInPersona, final ContactService contactService) {
        final ConversationImpl conversation = new ConversationImpl();
        conversation.setRemoteId(cursor.getString(cursor.getColumnIndex("conversation_remote_id")));
        conversation.setCurrentlyLoggedInPersona(currentlyLoggedInPersona);
        conversation.setTopic(cursor.getString(cursor.getColumnIndex("conversation_topic")));
        final String contactMethodJidsAsJson = cursor.getString(cursor.getColumnIndex("contact_methods"));
        // StringListTypeToken carries the generic ArrayList<String> type, which a plain class
        // literal would lose to erasure.
        final List<String> contactMethodJids = GsonHolder.gson.fromJson(contactMethodJidsAsJson, new StringListTypeToken().getType());
        for (String jid : contactMethodJids) {
            final ContactMethod contactMethod = ((ContactManager) contactService).getContactMethod(jid);
            conversation.addContactMethodToConversation(contactMethod);
        }
        conversation.setType(cursor.getInt(cursor.getColumnIndex("type")));
        conversation.setNrOfUnreadMessages(cursor.getInt(cursor.getColumnIndex("nr_of_unread_messages")));
        conversation.setBackgroundImageUri(cursor.getString(cursor.getColumnIndex("background_image")));
        return conversation;
    }

    /**
     * Builds a Conversation row keyed by the names in conversationColumns. owner_jid comes from
     * the logged-in persona's JID contact method, not from the conversation, so one conversation
     * saved under two personas gets two different owner_jid values. The conversation must be a
     * ConversationImpl for the remote id cast.
     */
    public static ContentValues conversationToContentValues(final Conversation conversation, final Persona currentlyLoggedInPersona) {
        final ContentValues contentValues = new ContentValues();
        contentValues.put(
                "owner_jid",
                JidUtil.toJid(currentlyLoggedInPersona.getJidContactMethod()));
        contentValues.put(
                "conversation_id",
                conversation.getId());
        contentValues.put(
                "conversation_remote_id",
                ((ConversationImpl) conversation).getRemoteId());
        contentValues.put(
                "conversation_topic",
                conversation.getTopic());

        // Contact methods are flattened to their JIDs and serialized with Gson: two methods give a
        // two-string JSON array, none give [].
        final List<String> contactMethodIds = new ArrayList<>();
        for (ContactMethod contactMethod : conversation.getContactMethods()) {
            contactMethodIds.add(JidUtil.toJid(contactMethod));
        }
        final String contactMethodsAsJson = GsonHolder.gson.toJson(contactMethodIds);
        contentValues.put(
                "contact_methods",
                contactMethodsAsJson);
        contentValues.put(
                "type",
                conversation.getType());
        // The table declares this column TEXT, so a numeric value put here is stored as text
        // because of SQLite type affinity.
        contentValues.put(
                "last_activity_timestamp",
                conversation.getLastActivityTimestamp());
        contentValues.put(
                "nr_of_unread_messages",
                conversation.getNrOfUnreadConversationMessages());
        contentValues.put(
                "background_image",
                conversation.getBackgroundImageUri());
        return contentValues;
    }

    /**
     * Reads a favorites row. display_name holds the ordinal of ContactMethod.ContactMethodType, so
     * ordinal 0 maps to the first constant of values(). An ordinal outside the enum's range throws
     * ArrayIndexOutOfBoundsException, and reordering that enum changes the meaning of stored rows.
     */
    public static Favorite cursorToFavorite(final Cursor cursor) {

        int enum_position = cursor.getInt(cursor.getColumnIndex("display_name"));

        return new FavoriteImpl(
                cursor.getString(cursor.getColumnIndex("look_up_key")),
                cursor.getString(cursor.getColumnIndex("address")),
                ContactMethod.ContactMethodType.values()[enum_position],
                cursor.getString(cursor.getColumnIndex("owner")));

    }

    /**
     * Serializes a game message as a JSON array holding one object. cursorToMessage parses it back
     * with Gson into GameMessageImpl[] and uses element 0; Gson matches these keys to that class's
     * fields or their serialized names. org.json's put drops a key whose value is null. If
     * anything throws, for example a null getAction(), the error is logged and the array is
     * returned as it stands, which is "[]" when the object was never appended.
     */
    public static String gameMessageToJson(GameMessage gameMessage) {
        JSONArray jsonGame = new JSONArray();

        try {
            JSONObject jsonRepresentation = new JSONObject();

            jsonRepresentation.put("action", gameMessage.getAction().toString());
            jsonRepresentation.put("gameId", gameMessage.getGameId());
            jsonRepresentation.put("sessionId", gameMessage.getSessionId());
            jsonRepresentation.put("imageUrl", gameMessage.getImageUrl());
            jsonRepresentation.put("mediaKey", gameMessage.getMediaKey());
            jsonRepresentation.put("receiverUrl", gameMessage.getReceiverUrl());
            jsonRepresentation.put("receiverKey", gameMessage.getReceiverKey());
            jsonRepresentation.put("assetType", gameMessage.getAssetType());
            jsonRepresentation.put("mimeType", gameMessage.getMimeType());
            jsonRepresentation.put("receiverMimeType", gameMessage.getReceiverMimeType());
            jsonRepresentation.put("receiverAssetType", gameMessage.getReceiverAssetType());

            jsonGame.put(jsonRepresentation);

        } catch (Exception e) {
            LogHelper.logError();
        }

        return jsonGame.toString();
    }

    /**
     * Builds a GroupConversation row with keys matching groupConversationColumns; the avatar URL
     * comes in as an argument rather than from the conversation. The conversation must be a
     * ConversationImpl for the remote id cast.
     */
    public static ContentValues groupConversationToContentValues(final Conversation conversation, String groupConversationAvatarUrl) {
        final ContentValues contentValues = new ContentValues();
        contentValues.put(
                "group_conversation_remote_id",
                ((ConversationImpl) conversation).getRemoteId());
        contentValues.put(
                "group_conversation_id",
                conversation.getId());
        contentValues.put(
                "group_conversation_avatar_url",
                groupConversationAvatarUrl);
        contentValues.put(
                "group_background_image",
                conversation.getBackgroundImageUri());
        return contentValues;
    }

    @SuppressWarnings("all")
    public static Message cursorToMessage(final Cursor cursor, final ContactService contactService) {
        int contentType = cursor.getInt(cursor.getColumnIndex("content_type"));

        final MessageImpl message = new MessageImpl();
        message.setMessageId(cursor.getString(cursor.getColumnIndex("message_id")));
        message.setConversationId(cursor.getString(cursor.getColumnIndex("conversation_id")));
        message.setTimestamp(cursor.getLong(cursor.getColumnIndex("timestamp")));
        message.setMessageStatus(cursor.getInt(cursor.getColumnIndex("message_status")));
        // Any non-zero is_local marks the message local.
        message.markAsLocal(cursor.getInt(cursor.getColumnIndex("is_local")) != 0);

        String authorJid = cursor.getString(cursor.getColumnIndex("author_jid"));
        // The stored author JID is resolved back to a ContactMethod; contactService must be a
        // ContactManager.
        ContactMethod authorContactMethod = ((ContactManager) contactService).getContactMethod(authorJid);
        message.setAuthor(authorContactMethod);

        final MessageContentImpl messageContent = new MessageContentImpl();
        messageContent.setMessage(cursor.getString(cursor.getColumnIndex("content_text")));
        message.setContent(messageContent);


        switch (ContentType.values()[contentType]) {

            case GAME:
                String gameMessage = cursor.getString(cursor.getColumnIndex("content_url"));
                // Element 0 of the stored array supplies only the game fields; the constructor
                // takes id, author, text and local flag from the base message.
                GameMessageImpl gameMessageImpl = new Gson().fromJson(gameMessage, GameMessageImpl[].class)[0];
                GameMessageImpl message2 = new GameMessageImpl(message.getId(), message.getConversationId(), message.getAuthor(), message.getContent().getText(), message.isLocalMessage(), gameMessageImpl);
                // Status and timestamp are not constructor arguments, so they are copied after
                // construction.
                message2.setMessageStatus(message.getMessageStatus());
                message2.setTimestamp(message.getTimestamp());
                return message2;
            case MULTIMEDIA:
                String multimedia = cursor.getString(cursor.getColumnIndex("content_url"));
                MultiMediaMessage mediaMessage = new Gson().fromJson(multimedia, MultiMediaMessageImpl[].class)[0];
                // A missing assetType becomes an empty string; the other media fields pass through
                // as parsed, nulls included.
                MultiMediaMessageImpl message1 = new MultiMediaMessageImpl(message.getId(),
                        message.getConversationId(),
                        message.getAuthor(), message.getContent().getText(),
                        message.isLocalMessage(),
                        mediaMessage.getMediaUrl(),
                        mediaMessage.getSmsAsset(),
                        mediaMessage.getMimeType(),
                        mediaMessage.getAssetType() != null ? mediaMessage.getAssetType() : "",
                        mediaMessage.getKey());

                message1.setMessageStatus(message.getMessageStatus());
                message1.setTimestamp(message.getTimestamp());

                return message1;
            case NPCONVO:
                try {
                    String npConvoMessage = cursor.getString(cursor.getColumnIndex("content_url"));
                    NpConvoMessageImpl[] npConvoMessageJsonArray = null;
                    try {
                        // A parse error is caught and logged here, so the branch reaches the
                        // null/empty check below and returns null instead of throwing.
                        npConvoMessageJsonArray = new Gson().fromJson(npConvoMessage, NpConvoMessageImpl[].class);
                    } catch (Exception e) {
                        LogHelper.logError();
                    }
                    // Only the first element is used; a NULL column parses to null, and both null
                    // and an empty array give a null result.
                    if (npConvoMessageJsonArray != null && npConvoMessageJsonArray.length > 0) {
                        NpConvoMessage npConvoMessageJsonImpl = npConvoMessageJsonArray[0];

                        NpConvoMessageImpl retval = new NpConvoMessageImpl(
                                message.getId(),
                                message.getConversationId(),
                                message.getAuthor(),
                                message.getContent().getText(),
                                message.isLocalMessage(),
                                npConvoMessageJsonImpl.getSenderId(),
                                npConvoMessageJsonImpl.getRecipientId(),
                                npConvoMessageJsonImpl.getCampaignId(),
                                npConvoMessageJsonImpl.getActionUri(),
                                npConvoMessageJsonImpl.getImageUrl(),
                                message.getTimestamp(),
                                npConvoMessageJsonImpl.getPushMessage(),
                                npConvoMessageJsonImpl.getInboxMessage(),
                                npConvoMessageJsonImpl.getFooterImageUrl(),
                                npConvoMessageJsonImpl.getIconImageUrl()
                        );

                        return retval;
                    }
                    return null;
                } catch (Exception e) {
                    // Any other failure in this branch, such as a constructor throwing, is logged
                    // and turned into null.
                    LogHelper.logError();
                    return null;
                }
            case TEXT:
                return message;
            default:
                return null;
        }
    }

    /**
     * ContentValues counterpart of bindMessage for the same Message columns. It differs in two
     * ways: missing content stores NULL in content_text, and a game message always gets an empty
     * content_text. When getRecipient returns null, recipient_jid and message_type are left out,
     * so an insert stores NULL there and an update leaves the existing values unchanged.
     */
    public static ContentValues messageToContentValues(final Message message, final Conversation conversation) {

        ContentValues contentValues = new ContentValues();

        contentValues.put(
                "message_id",
                message.getId());
        contentValues.put(
                "conversation_id",
                message.getConversationId());
        contentValues.put(
                "author_jid",
                JidUtil.toJid(message.getAuthor()));
        contentValues.put(
                "timestamp",
                message.getTimestamp());
        contentValues.put(
                "content_text",
                message.getContent() == null ? null : message.getContent().getText());


        if (message instanceof MultiMediaMessage) {
            contentValues.put(
                    "content_url",
                    multiMediaMessageToJson((MultiMediaMessage) message));
            contentValues.put(
                    "content_type",
                    ContentType.MULTIMEDIA.ordinal());
        } else if (message instanceof GameMessage) {

            contentValues.put(
                    "content_url",
                    gameMessageToJson((GameMessage) message));
            contentValues.put(
                    "content_type",
                    ContentType.GAME.ordinal());
            contentValues.put(
                    "content_text", "");
        } else if (message instanceof NpConvoMessage) {
            contentValues.put(
                    "content_url",
                    npConvoMessageToJson((NpConvoMessage) message));
            contentValues.put(
                    "content_type",
                    ContentType.NPCONVO.ordinal());
        } else {
            contentValues.put(
                    "content_url",
                    "");
            contentValues.put(
                    "content_type",
                    ContentType.TEXT.ordinal());
        }

        contentValues.put(
                "message_status",
                message.getMessageStatus());
        contentValues.put(
                "is_local",
                ((MessageImpl) message).isLocalMessage() ? 1 : 0);

        Objects.toString(conversation);
        LogHelper.logDebug();
        final ContactMethod recipientContactMethod = ContactMethodUtil.getRecipient(conversation, message.getAuthor().getPersona());
        if (recipientContactMethod != null) {
            String recipientJid = JidUtil.toJid(recipientContactMethod);
            contentValues.put(
                    "recipient_jid",
                    recipientJid);

            // Same sum of the recipient and author SMS-domain flags as in bindMessage.
            int messageType = JidUtil.getSmsDomainFlag(recipientJid);
            messageType += JidUtil.getSmsDomainFlag(JidUtil.toJid(message.getAuthor()));

            contentValues.put(
                    "message_type",
                    messageType);


        } else {
            LogHelper.logDebug();
        }

        return contentValues;
    }

    /**
     * Produces the one-element JSON array that cursorToMessage's MULTIMEDIA branch reads back into
     * MultiMediaMessageImpl[]. Null values are omitted by org.json's put. On an exception the
     * stack trace is printed and whatever the array holds is returned.
     */
    public static String multiMediaMessageToJson(final MultiMediaMessage multiMediaMessage) {
        JSONArray jsonArray = new JSONArray();

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("mediaUrl", multiMediaMessage.getMediaUrl());
            jsonObject.put("mimeType", multiMediaMessage.getMimeType());
            jsonObject.put("assetType", multiMediaMessage.getAssetType());
            jsonObject.put("smsAsset", multiMediaMessage.getSmsAsset());
            jsonObject.put("key", multiMediaMessage.getKey());
            jsonArray.put(jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonArray.toString();
    }

    /**
     * Builds a one-element array with the nine NpConvo fields that NpConvoMessageImpl's
     * constructor takes besides the base message fields; cursorToMessage reads element 0 back. On
     * failure the error is logged and "[]" or the filled array is returned.
     */
    public static String npConvoMessageToJson(NpConvoMessage message) {
        JSONArray jsonArray = new JSONArray();

        try {
            JSONObject jsonObject = new JSONObject();

            jsonObject.put("senderId", message.getSenderId());
            jsonObject.put("recipientId", message.getRecipientId());
            jsonObject.put("campaignId", message.getCampaignId());
            jsonObject.put("actionUri", message.getActionUri());
            jsonObject.put("imageUrl", message.getImageUrl());
            jsonObject.put("pushMessage", message.getPushMessage());
            jsonObject.put("inboxMessage", message.getInboxMessage());
            jsonObject.put("footerImageUrl", message.getFooterImageUrl());
            jsonObject.put("iconImageUrl", message.getIconImageUrl());

            jsonArray.put(jsonObject);

        } catch (Exception e) {
            LogHelper.logError();
        }

        return jsonArray.toString();
    }

    /**
     * contactService must be a ContactManager whose getPersonaByJid returns a PersonaImpl for
     * persona_jid. That object is filled from the row and returned; no new persona is created
     * here.
     */
    public static Persona cursorToPersona(final Cursor cursor, final ContactService contactService) {
        // persona_jid only selects which persona object receives the other columns; a lookup that
        // returns null or a non-PersonaImpl makes the following lines throw.
        String jid = cursor.getString(cursor.getColumnIndex("persona_jid"));
        PersonaImpl persona = (PersonaImpl) ((ContactManager) contactService).getPersonaByJid(jid);
        persona.setId(cursor.getString(cursor.getColumnIndex("persona_id")));
        persona.setFirstName(cursor.getString(cursor.getColumnIndex("persona_first_name")));
        persona.setLastName(cursor.getString(cursor.getColumnIndex("persona_last_name")));
        persona.setDisplayName(cursor.getString(cursor.getColumnIndex("persona_display_name")));
        persona.setAvatarUrl(cursor.getString(cursor.getColumnIndex("persona_avatar_url")));
        persona.setSex(cursor.getString(cursor.getColumnIndex("persona_sex")));
        persona.setLastSeen(cursor.getString(cursor.getColumnIndex("persona_last_seen")));
        persona.setSelfUrl(cursor.getString(cursor.getColumnIndex("persona_self_url")));
        persona.setUserName(cursor.getString(cursor.getColumnIndex("persona_username")));
        return persona;
    }

    /**
     * Opens the database file "gartabex" at schema version 23. Raising the version makes
     * SQLiteOpenHelper call onUpgrade on existing files instead of onCreate. The application
     * context must be a GartaBexApplication.
     */
    public DatabaseHelper(final Context context) {
        super(context, "gartabex", null, 23);
        appDependencies = ((GartaBexApplication) context.getApplicationContext()).appComponents;
    }

    /**
     * Opens the database for one unit of work; each call is paired with closeDatabase. The
     * connection itself stays open for the whole process (other threads share it).
     */
    public final synchronized SQLiteDatabase openDatabase() {
        // The counter is bookkeeping only: nothing here closes the connection when it returns to
        // zero, and after the first call getWritableDatabase hands back the helper's cached
        // database.
        openCount++;
        return getWritableDatabase();
    }

    public final synchronized void closeDatabase() {
        // The guard keeps the count at zero when closes outnumber opens.
        if (openCount > 0) {
            openCount--;
        }
    }

    /** The same as closeDatabase. */
    public final void releaseDatabase() {
        closeDatabase();
    }

    @Override
    public final void onCreate(final SQLiteDatabase db) {
        // Runs only when the file does not exist yet. It creates thirteen tables and one index in
        // one pass, and SQLiteOpenHelper wraps it in a transaction, so a failing statement leaves
        // no partial schema.
        db.execSQL("CREATE TABLE Conversation(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,owner_jid TEXT,conversation_id TEXT,conversation_remote_id TEXT,conversation_topic TEXT,contact_methods TEXT,type INTEGER,last_activity_timestamp TEXT,nr_of_unread_messages INTEGER,background_image TEXT)");
        LogHelper.logDebug();
        db.execSQL("CREATE TABLE GroupConversation(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,group_conversation_remote_id TEXT,group_conversation_id TEXT,group_conversation_avatar_url TEXT,group_background_image TEXT)");
        // Column order matches messageColumns.
        db.execSQL("CREATE TABLE Message(message_id TEXT,conversation_id TEXT,author_jid TEXT,timestamp INTEGER,content_text TEXT,content_url TEXT,content_type INTEGER,message_status INTEGER,is_local INTEGER, recipient_jid TEXT, message_type INT )");
        // A second row with an existing message_id violates this unique index; the conflict
        // algorithm of the insert used decides what happens then.
        db.execSQL("CREATE UNIQUE INDEX message_index ON Message (message_id);");
        db.execSQL("CREATE TABLE Matched_Jids(look_up_key TEXT,jid TEXT)");
        db.execSQL("CREATE TABLE favorites(look_up_key TEXT,address TEXT,owner TEXT,display_name INTEGER )");
        db.execSQL("CREATE TABLE events(event_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,address TEXT)");
        LogHelper.logDebug();
        // An empty or NULL voicemail_content marks an ordinary call; otherwise it holds the JSON
        // array cursorToCallLog reads.
        db.execSQL("CREATE TABLE calllogs(callid TEXT, callType TEXT, callIsRead INTEGER, conversationId TEXT, voicemail_content TEXT, callCost INTEGER, callDuration INTEGER, callTimeStamp INTEGER, otherPartyAddress TEXT)");
        db.execSQL("CREATE TABLE Personas(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,persona_jid TEXT,persona_id TEXT,persona_first_name TEXT,persona_last_name TEXT,persona_display_name TEXT,persona_avatar_url TEXT,persona_sex TEXT,persona_last_seen TEXT,persona_self_url TEXT,persona_username TEXT)");
        db.execSQL("CREATE TABLE Contacts(contact_method TEXT,contact_lookupkey TEXT)");
        db.execSQL("CREATE TABLE Draft(draft_conversation_id TEXT,draft_message_content TEXT)");
        db.execSQL("CREATE TABLE FavoriteGif(favorite_gif TEXT)");
        db.execSQL("CREATE TABLE DeleteFrequentContacts(address TEXT, count INTEGER )");
        db.execSQL("CREATE TABLE GameSession(sessionId TEXT, userId TEXT, conversationId TEXT, jid TEXT, gameId TEXT, gameState TEXT, updated INTEGER)");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LogHelper.logDebug();
    }

    /**
     * Stored by ordinal in Message.content_type, so positions are part of the file format: TEXT 0,
     * MULTIMEDIA 1, GAME 2, ContentType 3, NPCONVO 4. Inserting or reordering constants changes
     * how existing rows are read, and cursorToMessage has no case for ordinal 3.
     */
    public enum ContentType {
        TEXT,
        MULTIMEDIA,
        GAME,
        ContentType,
        NPCONVO;
    }
}
