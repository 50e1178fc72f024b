/*
 * The adapter passes this callback to loadMultiMedia for still-image rows. On success it shows the
 * row's attachment frame and tags the image view with the message's media URL, which the adapter
 * compares on later binds to skip reloading; on error it hides the frame.
 */
package com.gartabex.android.adapter;

import android.view.View;

import com.gartabex.data.MultiMediaMessage;

import callbacks.ImageCallback;

public final class VideoLoadCallback implements ImageCallback {
    public final ConversationListAdapter.ConversationViewHolder viewHolder;
    public final MultiMediaMessage message;

    @Override
    public final void onError() {
        this.viewHolder.attachmentFrame.setVisibility(View.GONE);
    }

    @Override
    public final void onSuccess() {
        this.viewHolder.attachmentFrame.setVisibility(View.VISIBLE);
        this.viewHolder.attachmentImage.setTag(this.message.getMediaUrl());
    }

    public VideoLoadCallback(ConversationListAdapter.ConversationViewHolder viewHolder, MultiMediaMessage message) {
        this.viewHolder = viewHolder;
        this.message = message;
    }
}
