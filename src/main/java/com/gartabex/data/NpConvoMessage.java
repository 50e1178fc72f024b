package com.gartabex.data;

/**
 * A campaign message sent to the user by the service.
 */
public interface NpConvoMessage extends Message {

    String getActionUri();

    String getCampaignId();

    String getFooterImageUrl();

    String getIconImageUrl();

    String getImageUrl();

    String getInboxMessage();

    String getPushMessage();

    String getRecipientId();

    String getSenderId();
}
