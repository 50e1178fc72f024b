/*
 * Holds a media item waiting to be sent: its URL, asset type and MIME type, all set once in the
 * constructor and only read afterwards. It implements Serializable, so it can be stored through
 * Java serialization.
 */
package com.gartabex.data.impl;

import com.gartabex.multimedia.ImageLoaderService;

import java.io.Serializable;

public class PendingMultiMediaMessage implements Serializable {

    private String url;
    private ImageLoaderService.MultiMediaAssetType assetType;
    private String stickerGroupPackId;
    private String stickerName;
    private String mimeType;


    public PendingMultiMediaMessage(String url, ImageLoaderService.MultiMediaAssetType assetType, String mimeType) {
        super();
        this.url = url;
        this.assetType = assetType;
        this.mimeType = mimeType;
    }

    public ImageLoaderService.MultiMediaAssetType getAssetType() {
        return assetType;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getUrl() {
        return url;
    }
}
