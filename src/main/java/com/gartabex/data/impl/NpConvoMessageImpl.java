/*
 * Represents a message that carries campaign data: sender and recipient ids, campaign id, action
 * URI, image URLs and push and inbox texts. It reuses the base constructor for the ids, author and
 * text, then replaces the timestamp that constructor stamped with the timestamp it was given. Each
 * field has a Gson @SerializedName equal to its current name, so the JSON keys stay the same even
 * if a Java field is renamed. toString lists only the fields declared here, not the inherited ids,
 * content or timestamp.
 */
package com.gartabex.data.impl;

import com.google.gson.annotations.SerializedName;

import com.gartabex.data.ContactMethod;
import com.gartabex.data.NpConvoMessage;

public class NpConvoMessageImpl extends MessageImpl implements NpConvoMessage {

    @SerializedName("senderId")
    private String senderId;

    @SerializedName("recipientId")
    private String recipientId;

    @SerializedName("campaignId")
    private String campaignId;

    @SerializedName("actionUri")
    private String actionUri;

    @SerializedName("imageUrl")
    private String imageUrl;

    @SerializedName("pushMessage")
    private String pushMessage;

    @SerializedName("inboxMessage")
    private String inboxMessage;

    @SerializedName("footerImageUrl")
    private String footerImageUrl;

    @SerializedName("iconImageUrl")
    private String iconImageUrl;

    public NpConvoMessageImpl(String messageId, String conversationId, ContactMethod author,
                                 String messageContent, boolean isLocalMessage,
                                 String senderId,
                                 String recipientId,
                                 String campaignId,
                                 String actionUri,
                                 String imageUrl,
                                 long timeStamp,
                                 String pushMessage,
                                 String inboxMsg,
                                 String footerImageUrl,
                                 String iconImageUrl) {
        super(messageId, conversationId, author, messageContent, isLocalMessage);
        this.senderId = senderId;
        this.recipientId = recipientId;
        this.campaignId = campaignId;
        this.actionUri = actionUri;
        this.imageUrl = imageUrl;
        this.pushMessage = pushMessage;
        // The inboxMsg argument is stored as inboxMessage, which is also its JSON key.
        this.inboxMessage = inboxMsg;
        this.footerImageUrl = footerImageUrl;
        this.iconImageUrl = iconImageUrl;
        // This must run after super(...), because the base constructor stamps the current time;
        // calling it earlier would have its value overwritten.
        this.setTimestamp(timeStamp);
    }

    @Override
    public String getActionUri() {
        return actionUri;
    }

    @Override
    public String getCampaignId() {
        return campaignId;
    }

    @Override
    public String getFooterImageUrl() {
        return footerImageUrl;
    }

    @Override
    public String getIconImageUrl() {
        return iconImageUrl;
    }

    @Override
    public String getImageUrl() {
        return imageUrl;
    }

    @Override
    public String getInboxMessage() {
        return inboxMessage;
    }

    @Override
    public String getPushMessage() {
        return pushMessage;
    }

    @Override
    public String getRecipientId() {
        return recipientId;
    }

    @Override
    public String getSenderId() {
        return senderId;
    }

    @Override
    public String toString() {
        return "NpConvoMessageImpl{" +
                "senderId='" + senderId + '\'' +
                ", recipientId='" + recipientId + '\'' +
                ", campaignId='" + campaignId + '\'' +
                ", actionUri='" + actionUri + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                ", pushMessage='" + pushMessage + '\'' +
                ", inboxMessage='" + inboxMessage + '\'' +
                ", footerImageUrl='" + footerImageUrl + '\'' +
                ", iconImageUrl='" + iconImageUrl + '\'' +
                '}';
    }
}
