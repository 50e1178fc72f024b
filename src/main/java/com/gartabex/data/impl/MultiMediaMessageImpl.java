/*
 * Extends the text message with a media attachment: URL, SMS asset, MIME type, asset type and key.
 * The constructor builds the base message first, which sets the type to NORMAL, then derives a
 * media type from the MIME type. copy goes through a copy constructor that copies the media fields
 * and the inherited type unchanged. mimeType and assetType have no setters, so the derived type
 * stays fixed after construction.
 */
package com.gartabex.data.impl;

import com.gartabex.data.ContactMethod;
import com.gartabex.data.Message;
import com.gartabex.data.MultiMediaMessage;

public class MultiMediaMessageImpl extends MessageImpl implements MultiMediaMessage {

    private String mediaUrl;
    private String smsAsset;
    private String mimeType;
    private String assetType;
    private String key;

    public MultiMediaMessageImpl(String messageId, String conversationId, ContactMethod author,
                                 String messageContent, boolean isLocalMessage, String mediaUrl, String smsAsset, String mimeType, String assetType, String key) {
        super(messageId, conversationId, author, messageContent, isLocalMessage);

        this.mediaUrl = mediaUrl;
        this.smsAsset = smsAsset;
        this.mimeType = mimeType;
        this.assetType = assetType;
        this.key = key;
        // Mapping: "image/gif" in any letter case gives GIF_FILE, any other "image/" type gives
        // PICTURE_FILE, "video/" gives VIDEO_FILE, "audio/" gives VOICE_FILE. A null or other MIME
        // type keeps NORMAL. The prefix test is case-sensitive, so "image/GIF" maps to GIF_FILE
        // but "IMAGE/gif" stays NORMAL.
        if (mimeType != null) {
            if (mimeType.startsWith("image/")) {
                if (mimeType.equalsIgnoreCase("image/gif")) {
                    this.messageType = MessageType.GIF_FILE;
                } else {
                    this.messageType = MessageType.PICTURE_FILE;
                }
            } else if (mimeType.startsWith("video/")) {
                this.messageType = MessageType.VIDEO_FILE;
            } else if (mimeType.startsWith("audio/")) {
                this.messageType = MessageType.VOICE_FILE;
            }
        }

    }

    @Override
    public MultiMediaMessageImpl copy() {
        return new MultiMediaMessageImpl(this);
    }

    /**
     * The type is copied from the source through the base copy constructor, not derived again from
     * mimeType.
     */
    public MultiMediaMessageImpl(MultiMediaMessageImpl messageImpl) {
        super(messageImpl);
        this.mediaUrl = messageImpl.mediaUrl;
        this.smsAsset = messageImpl.smsAsset;
        this.mimeType = messageImpl.mimeType;
        this.assetType = messageImpl.assetType;
        this.key = messageImpl.key;
    }

    @Override
    public String getAssetType() {
        return assetType;
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public String getMediaUrl() {
        return mediaUrl;
    }

    @Override
    public String getMimeType() {
        return mimeType;
    }

    @Override
    public String getSmsAsset() {
        return smsAsset;
    }

    @Override
    public void setKey(String key) {
        this.key = key;
    }

    @Override
    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;

    }

    @Override
    public void setSmsAsset(String smsAsset) {
        this.smsAsset = smsAsset;

    }
}
