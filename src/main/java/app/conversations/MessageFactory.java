/*
 * Turns conversation records from the network response into the app's message objects and works
 * out a numeric delivery status for each. createMessage tests the record's type in a fixed order:
 * game messages whose JSON body carries five required keys, then campaign payloads, then user
 * messages, then group MMS messages, with the last two each split into a media form and a
 * plain-text form. Every message it builds gets its status from getMessageStatus, which compares
 * the current persona's jid with the sender and reads each party's read and delivered flags. The
 * remaining methods read string fields from Gson objects, test payload shape, or build locally
 * created game and campaign messages with status 4.
 */
package app.conversations;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.gartabex.data.ContactMethod;
import com.gartabex.data.Conversation;
import com.gartabex.data.GameMessage;
import com.gartabex.data.Message;
import com.gartabex.data.Persona;
import com.gartabex.data.impl.GameMessageImpl;
import com.gartabex.data.impl.MessageContentImpl;
import com.gartabex.data.impl.MessageImpl;
import com.gartabex.data.impl.MultiMediaMessageImpl;
import com.gartabex.data.impl.NpConvoMessageImpl;
import com.gartabex.data.impl.PendingMultiMediaMessage;
import com.gartabex.messaging.GameService;
import com.gartabex.multimedia.ImageLoaderService;
import com.gartabex.network.responses.ConversationsResponse;
import com.gartabex.user.UserService;
import com.gartabex.util.JidUtil;
import com.gartabex.util.LogHelper;
import app.contacts.ContactManager;
import app.contacts.api.ContactService;

/**
 * Holds only static methods and no fields, so no state is shared between calls and they can be
 * made in any order.
 */
public final class MessageFactory {
    /**
     * Builds a game message marked local with status 4, copying the URL, asset type name and mime
     * type from the pending media. contactService must be a ContactManager or the cast throws, and
     * pendingMultiMediaMessage must be non-null.
     */
    public static GameMessage createGameMessage(ContactService contactService, String messageId, String conversationId, String fromJid, String actionName, String gameId, String sessionId, PendingMultiMediaMessage pendingMultiMediaMessage, String encryptionKey) {
        ContactMethod contactMethod = ((ContactManager) contactService).getContactMethod(fromJid);
        GameMessage gameMessageImpl = new GameMessageImpl(GameMessage.Action.fromString(actionName), messageId, conversationId, contactMethod, "", true, gameId, sessionId, pendingMultiMediaMessage.getUrl(), encryptionKey, pendingMultiMediaMessage.getAssetType().toString(), pendingMultiMediaMessage.getMimeType());
        gameMessageImpl.setMessageStatus(4);
        return gameMessageImpl;
    }

    /**
     * Maps the record to a status code. Own message with two parties: 8 if the recipient has read
     * it, 1 if the sender is delivered, 10 if the recipient's jid has SMS domain flag 1, else 3.
     * Own message with any other party count gives 9. Someone else's message gives 5 if this
     * persona's party is read, else 4. No party flagged as sender gives 9.
     */
    public static int getMessageStatus(UserService userService, ConversationsResponse.Message message) {
        String fromJid = message.getFromJid();
        // Status 9 is returned whenever there is too little data to judge, including a null
        // userService or no user loaded.
        if (fromJid == null || message.getMessageParties() == null || message.getMessageParties().length < 1 || userService == null || !userService.isLoggedIn()) {
            return 9;
        }
        // Is null when the current persona's jid is not among the parties, which then yields 4 in
        // the received-message branch.
        ConversationsResponse.MessageParty ownParty = findPartyForPersona(userService.getUser().getCurrentPersona(), message.getMessageParties());
        // Only the first party flagged as sender matters, because every path inside the if
        // returns.
        for (int i = 0; i < message.getMessageParties().length; i++) {
            ConversationsResponse.MessageParty sender = message.getMessageParties()[i];
            if (sender.isSender()) {
                String jid = JidUtil.toJid(userService.getUser().getCurrentPersona().getJidContactMethod());
                // The comparison ignores case, and a null jid from toJid sends the message down
                // the received-message path.
                if (jid != null && jid.equalsIgnoreCase(fromJid)) {
                    if (message.getMessageParties().length == 2) {
                        // In a one-to-one conversation the other party decides the status
                        ConversationsResponse.MessageParty recipient = message.getMessageParties()[i == 0 ? 1 : 0];
                        recipient.getJid();
                        recipient.isRead();
                        recipient.isDelivered();
                        LogHelper.logDebug();
                        // A read recipient wins over every delivery flag, so a message that is
                        // both read and delivered reports 8.
                        if (recipient.isRead()) {
                            return 8;
                        }
                        if (sender.isDelivered() && recipient.isDelivered()) {
                            return 1;
                        }
                        if (sender.isDelivered()) {
                            return 1;
                        }
                        // Reached only when the sender is not delivered and the recipient has not
                        // read the message.
                        if (JidUtil.getSmsDomainFlag(recipient.getJid()) == 1) {
                            return 10;
                        }
                        return 3;
                    }
                    return 9;
                }
                // The message came from someone else, so this persona's own read flag decides
                // between 5 and 4.
                if (ownParty != null && ownParty.isRead()) {
                    return 5;
                }
                return 4;
            }
        }
        return 9;
    }

    /**
     * Returns the first party whose jid matches the persona's jid, ignoring case, or null when
     * none matches or toJid gives null. Both arguments must be non-null.
     */
    public static ConversationsResponse.MessageParty findPartyForPersona(Persona persona, ConversationsResponse.MessageParty[] messageParties) {
        String jid = JidUtil.toJid(persona.getJidContactMethod());
        for (int i = 0; i < messageParties.length; i++) {
            if (jid != null && jid.equalsIgnoreCase(messageParties[i].getJid())) {
                return messageParties[i];
            }
        }
        return null;
    }

    /**
     * Returns the text of a primitive value, so a number such as 42 comes back as "42". It returns
     * null for a missing key, a JSON null, an object or an array.
     */
    public static String getJsonString(JsonObject jsonObject, String key) {
        JsonElement element = jsonObject.get(key);
        if (element != null && !(element instanceof JsonNull) && element instanceof JsonPrimitive) {
            return element.getAsString();
        }
        return null;
    }

    /**
     * Returns null when the type matches no branch or a game action is not INVITE, NUDGE or
     * ACCEPT. The order of the checks matters: a GAME_ record whose body lacks a required key
     * falls through, matches none of the later prefixes, and so also ends as null.
     */
    public static MessageImpl createMessage(UserService userService, ContactService contactService, ConversationsResponse.Message message, Conversation conversation) {
        boolean isGame = false;
        // The type must be exactly two underscore-separated parts with a known game, so "GAME_X_Y"
        // splits into three parts and is not treated as a game.
        if (message.getMessageType() != null && message.getMessageType().startsWith("GAME_")) {
            String[] split = message.getMessageType().split("_");
            if (split.length == 2 && GameService.Game.fromString(split[1]) != null) {
                isGame = true;
            }
        }
        if (isGame) {
            String body = message.getBody();
            LogHelper.logDebug();
            // Malformed JSON throws from the parser, and a body that is an array or primitive
            // throws ClassCastException. Neither is caught in this method.
            JsonObject bodyJson = (JsonObject) JsonParser.parseString(body);
            bodyJson.has("gameID");
            LogHelper.logDebug();
            bodyJson.has("sessionID");
            LogHelper.logDebug();
            bodyJson.has("action");
            LogHelper.logDebug();
            bodyJson.has("imageURL");
            LogHelper.logDebug();
            bodyJson.has("encryptionKey");
            LogHelper.logDebug();
            // All five keys must be present, but a key may still hold JSON null, which
            // getJsonString turns into null.
            if (bodyJson.has("gameID") && bodyJson.has("sessionID") && bodyJson.has("action") && bodyJson.has("imageURL") && bodyJson.has("encryptionKey")) {
                JsonObject gameJson = (JsonObject) JsonParser.parseString(message.getBody());
                String gameId = getJsonString(gameJson, "gameID");
                String sessionId = getJsonString(gameJson, "sessionID");
                String actionName = getJsonString(gameJson, "action");
                String imageUrl = getJsonString(gameJson, "imageURL");
                String encryptionKey = getJsonString(gameJson, "encryptionKey");
                GameMessage.Action action = GameMessage.Action.fromString(actionName);
                LogHelper.logDebug();
                GameMessage gameMessage;
                // If fromString returns null, switching on it throws NullPointerException.
                switch (action) {
                    case INVITE: {
                        ImageLoaderService.MultiMediaAssetType assetType = ImageLoaderService.MultiMediaAssetType.Game;
                        String assetTypeName = assetType.toString();
                        PendingMultiMediaMessage pendingImage = new PendingMultiMediaMessage(imageUrl, assetType, "image/jpeg");
                        createGameMessage(contactService, message.getMsgId(), conversation.getId(), message.getFromJid(), actionName, gameId, sessionId, pendingImage, encryptionKey);
                        ContactMethod contactMethod = ((ContactManager) contactService).getContactMethod(message.getFromJid());
                        // The invite keeps the conversation id carried in the response record
                        // rather than the passed conversation's id, and is marked non-local.
                        gameMessage = new GameMessageImpl(action, message.getMsgId(), message.getConversationId(), contactMethod, "", false, gameId, sessionId, imageUrl, encryptionKey, assetTypeName, "image/jpg");
                        break;
                    }
                    case NUDGE: {
                        gameMessage = createGameMessage(contactService, message.getMsgId(), conversation.getId(), message.getFromJid(), actionName, gameId, sessionId, new PendingMultiMediaMessage(imageUrl, ImageLoaderService.MultiMediaAssetType.Game, "image/jpeg"), encryptionKey);
                        break;
                    }
                    case ACCEPT: {
                        String receiverImageUrl = getJsonString(gameJson, "receiverImageURL");
                        String receiverEncryptionKey = getJsonString(gameJson, "receiverEncryptionKey");
                        PendingMultiMediaMessage senderImage = new PendingMultiMediaMessage(imageUrl, ImageLoaderService.MultiMediaAssetType.Game, "image/jpeg");
                        PendingMultiMediaMessage receiverImage = new PendingMultiMediaMessage(receiverImageUrl, ImageLoaderService.MultiMediaAssetType.Game, "image/jpeg");
                        String msgId = message.getMsgId();
                        String id = conversation.getId();
                        String fromJid = message.getFromJid();
                        ContactMethod contactMethod = ((ContactManager) contactService).getContactMethod(fromJid);
                        GameMessage.Action senderAction = GameMessage.Action.fromString(actionName);
                        String url = senderImage.getUrl();
                        String assetType = senderImage.getAssetType().toString();
                        String mimeType = senderImage.getMimeType();
                        GameMessageImpl senderMessage = new GameMessageImpl(senderAction, msgId, id, contactMethod, "", true, gameId, sessionId, url, encryptionKey, assetType, mimeType);
                        // The accept message wraps the sender's message, which holds the original
                        // image and key, and adds the receiver's image and key.
                        GameMessageImpl acceptMessage = new GameMessageImpl(GameMessage.Action.fromString(actionName), msgId, id, contactMethod, "", true, senderMessage, receiverImage.getUrl(), receiverEncryptionKey, receiverImage.getAssetType().toString(), receiverImage.getMimeType());
                        acceptMessage.setMessageStatus(4);
                        gameMessage = acceptMessage;
                        break;
                    }
                    default:
                        gameMessage = null;
                        break;
                }
                if (gameMessage != null) {
                    // Each branch yields a GameMessageImpl, and the cast below relies on it being
                    // a MessageImpl. The computed status overrides whatever status the builder
                    // set. The created time is used as given, without clamping.
                    gameMessage.setMessageStatus(getMessageStatus(userService, message));
                    MessageImpl messageImpl = (MessageImpl) gameMessage;
                    messageImpl.setTimestamp(message.getCreated());
                    return messageImpl;
                }
                return null;
            }
        }
        // Both the type prefix and the payload shape must match. The payload check parses the body
        // once more.
        if (isNpConvo(message) && isNpConvoPayload(message.getBody())) {
            LogHelper.logDebug();
            long currentTimeMillis = System.currentTimeMillis();
            // userService is dereferenced here without the null and login checks that
            // getMessageStatus makes.
            ConversationsResponse.MessageParty ownParty = findPartyForPersona(userService.getUser().getCurrentPersona(), message.getMessageParties());
            // The timestamp comes from this persona's party record, and falls back to the current
            // time when the persona is not a party.
            long created = ownParty != null ? ownParty.getCreated() : currentTimeMillis;
            message.getBody();
            JsonObject payload = (JsonObject) JsonParser.parseString(message.getBody());
            String senderId = getJsonString(payload, "senderId");
            String recipientId = getJsonString(payload, "recipientId");
            String campaignId = getJsonString(payload, "campaignId");
            String actionUri = getJsonString(payload, "actionUri");
            String textMessage = getJsonString(payload, "textMessage");
            String imageUrl = getJsonString(payload, "imageUrl");
            // Takes the "google" string from a nested pushMessage object, and gives null when the
            // key is absent or its value is not an object.
            String pushMessage = payload.has("pushMessage") ? payload.get("pushMessage") instanceof JsonObject ? getJsonString(payload.getAsJsonObject("pushMessage"), "google") : null : null;
            String inboxMessage = getJsonString(payload, "inboxMessage");
            String footerImageUrl = getJsonString(payload, "footerImageUrl");
            String iconImageUrl = getJsonString(payload, "iconImageUrl");
            String fromJid = message.getFromJid();
            NpConvoMessageImpl npConvoMessage = new NpConvoMessageImpl(message.getMsgId(), conversation.getId(), ((ContactManager) contactService).getContactMethod(fromJid), textMessage, false, senderId, recipientId, campaignId, actionUri, imageUrl, created, pushMessage, inboxMessage, footerImageUrl, iconImageUrl);
            npConvoMessage.toString();
            LogHelper.logDebug();
            npConvoMessage.setMessageStatus(getMessageStatus(userService, message));
            return npConvoMessage;
        }
        if (isUserMessage(message) && message.getMediaURL() != null && message.getMediaURL().length() > 0 && !message.isGameMessage() && contactService != null) {
            ContactMethod contactMethod = ((ContactManager) contactService).getContactMethod(message.getFromJid());
            // The setters that follow reset the id, author and content, and replace the response's
            // conversation id with the passed conversation's id.
            MessageImpl messageImpl = new MultiMediaMessageImpl(message.getMsgId(), message.getConversationId(), contactMethod, message.getBody(), false, message.getMediaURL(), message.getMediaSmsURL(), message.getMediaMimeType(), message.getMediaAssetType(), message.getMediaKey());
            messageImpl.markAsLocal(false);
            messageImpl.setMessageId(message.getMsgId());
            messageImpl.setConversationId(conversation.getId());
            messageImpl.setAuthor(contactMethod);
            messageImpl.setTimestamp(message.getCreated());
            messageImpl.setContent(new MessageContentImpl(message.getBody(), null));
            messageImpl.setMessageStatus(getMessageStatus(userService, message));
            return messageImpl;
        }
        if (isUserMessage(message)) {
            // A null contactService is tolerated here and leaves the author null.
            ContactMethod contactMethod = contactService != null ? ((ContactManager) contactService).getContactMethod(message.getFromJid()) : null;
            MessageImpl messageImpl = new MessageImpl();
            messageImpl.markAsLocal(false);
            messageImpl.setMessageId(message.getMsgId());
            messageImpl.setConversationId(conversation.getId());
            messageImpl.setAuthor(contactMethod);
            // Clamps future timestamps: a record created 1000 ms ahead of the local clock gets the
            // current time. The media branch keeps the raw created time.
            messageImpl.setTimestamp(message.getCreated() <= System.currentTimeMillis() ? message.getCreated() : System.currentTimeMillis());
            messageImpl.setContent(new MessageContentImpl(message.getBody(), null));
            messageImpl.setMessageStatus(getMessageStatus(userService, message));
            return messageImpl;
        }
        // Same media rules as the user branch, applied to group MMS records.
        if (isGroupMms(message) && message.getMediaURL() != null && message.getMediaURL().length() > 0 && !message.isGameMessage() && contactService != null) {
            ContactMethod contactMethod = ((ContactManager) contactService).getContactMethod(message.getFromJid());
            MessageImpl messageImpl = new MultiMediaMessageImpl(message.getMsgId(), message.getConversationId(), contactMethod, message.getBody(), false, message.getMediaURL(), message.getMediaSmsURL(), message.getMediaMimeType(), message.getMediaAssetType(), message.getMediaKey());
            messageImpl.markAsLocal(false);
            messageImpl.setMessageId(message.getMsgId());
            messageImpl.setConversationId(conversation.getId());
            messageImpl.setAuthor(contactMethod);
            messageImpl.setTimestamp(message.getCreated());
            messageImpl.setContent(new MessageContentImpl(message.getBody(), null));
            messageImpl.setMessageStatus(getMessageStatus(userService, message));
            return messageImpl;
        }
        // Plain group MMS messages follow the same steps as plain user messages, including the
        // null author and the clamped timestamp.
        if (isGroupMms(message)) {
            ContactMethod contactMethod = contactService != null ? ((ContactManager) contactService).getContactMethod(message.getFromJid()) : null;
            MessageImpl messageImpl = new MessageImpl();
            messageImpl.markAsLocal(false);
            messageImpl.setMessageId(message.getMsgId());
            messageImpl.setConversationId(conversation.getId());
            messageImpl.setAuthor(contactMethod);
            messageImpl.setTimestamp(message.getCreated() <= System.currentTimeMillis() ? message.getCreated() : System.currentTimeMillis());
            messageImpl.setContent(new MessageContentImpl(message.getBody(), null));
            messageImpl.setMessageStatus(getMessageStatus(userService, message));
            return messageImpl;
        }
        // Reached for any other type, including a null type.
        return null;
    }

    /**
     * Returns null when the payload is not a campaign shape. Otherwise it returns a local message
     * with status 4 and the caller's timestamp, and contactService must be a ContactManager.
     */
    public static Message createNpConvoMessage(ContactService contactService, String payload, String messageId, String fromJid, Conversation conversation, long timestamp) {
        boolean isNpConvoPayload = isNpConvoPayload(payload);
        NpConvoMessageImpl npConvoMessage = null;
        if (isNpConvoPayload) {
            LogHelper.logDebug();
            JsonObject payloadJson = (JsonObject) JsonParser.parseString(payload);
            String senderId = getJsonString(payloadJson, "senderId");
            String recipientId = getJsonString(payloadJson, "recipientId");
            String campaignId = getJsonString(payloadJson, "campaignId");
            String actionUri = getJsonString(payloadJson, "actionUri");
            String textMessage = getJsonString(payloadJson, "textMessage");
            String imageUrl = getJsonString(payloadJson, "imageUrl");
            String pushMessage = payloadJson.has("pushMessage") ? payloadJson.get("pushMessage") instanceof JsonObject ? getJsonString(payloadJson.getAsJsonObject("pushMessage"), "google") : null : null;
            String inboxMessage = getJsonString(payloadJson, "inboxMessage");
            String footerImageUrl = getJsonString(payloadJson, "footerImageUrl");
            String iconImageUrl = getJsonString(payloadJson, "iconImageUrl");
            ContactMethod contactMethod = ((ContactManager) contactService).getContactMethod(fromJid);
            npConvoMessage = new NpConvoMessageImpl(messageId, conversation.getId(), contactMethod, textMessage, true, senderId, recipientId, campaignId, actionUri, imageUrl, timestamp, pushMessage, inboxMessage, footerImageUrl, iconImageUrl);
            npConvoMessage.toString();
            LogHelper.logDebug();
            npConvoMessage.setMessageStatus(4);
        }
        return npConvoMessage;
    }

    /**
     * A prefix test, so any type beginning with GROUP_MMS matches, including longer names.
     */
    public static boolean isGroupMms(ConversationsResponse.Message message) {
        return message.getMessageType() != null && message.getMessageType().startsWith("GROUP_MMS");
    }

    /**
     * Prefix test on the type, and a null type gives false.
     */
    public static boolean isNpConvo(ConversationsResponse.Message message) {
        message.toString();
        LogHelper.logDebug();
        return message.getMessageType() != null && message.getMessageType().startsWith("NPCONVO");
    }

    /**
     * True when the stored message has no text; its content is then left unset.
     */
    public static boolean isBodyEmpty(ConversationsResponse.Message message) {
        return message.getBody() == null || message.getBody().isEmpty();
    }

    /**
     * Any type starting with USER matches, so longer names sharing that prefix are also treated as
     * user messages.
     */
    public static boolean isUserMessage(ConversationsResponse.Message message) {
        return message.getMessageType() != null && message.getMessageType().startsWith("USER");
    }

    /**
     * Only the presence of keys is tested, not their values. senderId, recipientId and campaignId
     * are required, plus textMessage or imageUrl. For example,
     * {"senderId":1,"recipientId":2,"campaignId":3,"imageUrl":null} passes.
     */
    public static boolean isNpConvoPayload(String payload) {
        JsonObject jsonObject;
        LogHelper.logDebug();
        try {
            // The cast sits inside the try, so malformed JSON and non-object JSON both end in the
            // catch and give false.
            jsonObject = (JsonObject) JsonParser.parseString(payload);
        } catch (Exception e) {
            LogHelper.logError();
            jsonObject = null;
        }
        if (jsonObject != null) {
            jsonObject.has("senderId");
            LogHelper.logDebug();
            jsonObject.has("recipientId");
            LogHelper.logDebug();
            jsonObject.has("campaignId");
            LogHelper.logDebug();
            jsonObject.has("actionUri");
            LogHelper.logDebug();
            jsonObject.has("textMessage");
            LogHelper.logDebug();
            jsonObject.has("imageUrl");
            LogHelper.logDebug();
            if (jsonObject.has("senderId") && jsonObject.has("recipientId") && jsonObject.has("campaignId")) {
                return jsonObject.has("textMessage") || jsonObject.has("imageUrl");
            }
        }
        return false;
    }
}
