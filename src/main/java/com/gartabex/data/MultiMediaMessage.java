package com.gartabex.data;

/**
 * A message carrying a picture, GIF, video or voice note.
 */
public interface MultiMediaMessage extends Message {

    String getAssetType();

    String getKey();

    String getMediaUrl();

    String getMimeType();

    String getSmsAsset();

    void setKey(String key);

    void setMediaUrl(String mediaUrl);

    void setSmsAsset(String smsAsset);
}
