/*
 * Answers each of its eight ImageLoaderListener callbacks with an empty body, so it can be
 * registered wherever a listener is required while every avatar, image, bitmap and upload result
 * or failure is dropped.
 */
package com.gartabex.android.activity;

import com.gartabex.data.impl.ImageUpload;

import com.gartabex.multimedia.ImageLoaderListener;

/**
 * This class does nothing
 */
public final class NoOpImageLoadingListener implements ImageLoaderListener {

    /**
     * Ignored like every other callback here; neither argument is read.
     */
    @Override
    public final void onGetAvatarSuccess(Object avatarUrl) {

    }

    @Override
    public final void onGetAvatarFailed(int errorCode, Object avatarUrl) {

    }

    @Override
    public final void onGetImageSuccess(Object imageUrl) {

    }

    @Override
    public final void onGetImageFailed(int errorCode, Object imageUrl) {

    }

    @Override
    public final void onUploadImageSuccess(ImageUpload image, Object payload) {

    }

    @Override
    public final void onUploadImageFailed(int errorCode, Object payload) {

    }

    @Override
    public final void onGetAvatarBitmapSuccess(Object bitmap, Object payload) {

    }

    @Override
    public final void onGetAvatarBitmapFailed(int errorCode, Object payload) {

    }
}
