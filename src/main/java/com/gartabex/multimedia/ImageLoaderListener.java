package com.gartabex.multimedia;

import com.gartabex.data.impl.ImageUpload;

/**
 * Hears the outcome of avatar, image and upload requests of the image loader. Each callback
 * carries back the object the request was made with.
 */
public interface ImageLoaderListener {

    default void onGetAvatarFailed(int errorCode, Object receiver) {
    }

    default void onGetAvatarSuccess(Object receiver) {
    }

    default void onGetImageFailed(int errorCode, Object receiver) {
    }

    default void onGetImageSuccess(Object receiver) {
    }

    default void onUploadImageFailed(int errorCode, Object callback) {
    }

    default void onUploadImageSuccess(ImageUpload imageUpload, Object callback) {
    }

    default void onGetAvatarBitmapFailed(int errorCode, Object receiver) {
    }

    default void onGetAvatarBitmapSuccess(Object receiver, Object source) {
    }
}
