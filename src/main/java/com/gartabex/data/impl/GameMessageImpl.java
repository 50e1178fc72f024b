package com.gartabex.data.impl;

import com.gartabex.data.ContactMethod;
import com.gartabex.data.GameMessage;

/**
 * A message of the photo game. The sender's image is imageUrl with mediaKey; an accept also
 * carries the receiver's image, which is then the message's own media. Stored as JSON under the
 * field names below.
 */
public class GameMessageImpl extends MultiMediaMessageImpl implements GameMessage {

    private Action action;
    private String gameId;
    private String sessionId;
    private String imageUrl;
    private String mediaKey;
    private String receiverUrl;
    private String receiverKey;
    private String receiverAssetType;
    private String receiverMimeType;

    /**
     * A game message carrying the sender's image.
     */
    public GameMessageImpl(Action action, String messageId, String conversationId, ContactMethod author, String text,
                           boolean isLocalMessage, String gameId, String sessionId, String imageUrl, String mediaKey,
                           String assetType, String mimeType) {
        super(messageId, conversationId, author, text, isLocalMessage, imageUrl, null, mimeType, assetType, mediaKey);
        this.action = action;
        this.gameId = gameId;
        this.sessionId = sessionId;
        this.imageUrl = imageUrl;
        this.mediaKey = mediaKey;
    }

    /**
     * An answer to senderMessage carrying the receiver's image: game, session and sender's image
     * are taken from senderMessage.
     */
    public GameMessageImpl(Action action, String messageId, String conversationId, ContactMethod author, String text,
                           boolean isLocalMessage, GameMessage senderMessage, String receiverUrl, String receiverKey,
                           String receiverAssetType, String receiverMimeType) {
        super(messageId, conversationId, author, text, isLocalMessage, receiverUrl, null, receiverMimeType,
                receiverAssetType, receiverKey);
        this.action = action;
        this.gameId = senderMessage.getGameId();
        this.sessionId = senderMessage.getSessionId();
        this.imageUrl = senderMessage.getImageUrl();
        this.mediaKey = senderMessage.getMediaKey();
        this.receiverUrl = receiverUrl;
        this.receiverKey = receiverKey;
        this.receiverAssetType = receiverAssetType;
        this.receiverMimeType = receiverMimeType;
    }

    /**
     * A stored message: the game fields come from the copy read back from storage.
     */
    public GameMessageImpl(String messageId, String conversationId, ContactMethod author, String text,
                           boolean isLocalMessage, GameMessageImpl stored) {
        super(messageId, conversationId, author, text, isLocalMessage,
                stored.receiverUrl != null ? stored.receiverUrl : stored.imageUrl, null, stored.getMimeType(),
                stored.getAssetType(), stored.receiverUrl != null ? stored.receiverKey : stored.mediaKey);
        this.action = stored.action;
        this.gameId = stored.gameId;
        this.sessionId = stored.sessionId;
        this.imageUrl = stored.imageUrl;
        this.mediaKey = stored.mediaKey;
        this.receiverUrl = stored.receiverUrl;
        this.receiverKey = stored.receiverKey;
        this.receiverAssetType = stored.receiverAssetType;
        this.receiverMimeType = stored.receiverMimeType;
    }

    @Override
    public Action getAction() {
        return action;
    }

    @Override
    public String getGameId() {
        return gameId;
    }

    @Override
    public String getSessionId() {
        return sessionId;
    }

    @Override
    public String getImageUrl() {
        return imageUrl;
    }

    @Override
    public String getMediaKey() {
        return mediaKey;
    }

    @Override
    public String getReceiverUrl() {
        return receiverUrl;
    }

    @Override
    public String getReceiverKey() {
        return receiverKey;
    }

    @Override
    public String getReceiverAssetType() {
        return receiverAssetType;
    }

    @Override
    public String getReceiverMimeType() {
        return receiverMimeType;
    }
}
