package com.gartabex.data.impl;

import com.google.gson.annotations.SerializedName;

/**
 * The reply of the asset upload: where the uploaded file can be fetched.
 */
public class ImageUpload {

    @SerializedName("mediaUrl")
    private String mediaUrl;

    public String getMediaUrl() {
        return mediaUrl;
    }
}
