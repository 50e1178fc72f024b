/*
 * Callback for the NpConvoMessage image load started by the conversation list adapter. On success
 * it shows the row's attachment frame and tags the image view with the URL it was given, so later
 * binds skip reloading; on error it hides the frame.
 */
package com.gartabex.android.adapter;

import android.view.View;

import callbacks.ImageCallback;

public final class ImageLoadCallback implements ImageCallback {
    public final ConversationListAdapter.ConversationViewHolder viewHolder;
    public final String imageUrl;

    @Override
    public final void onError() {
        this.viewHolder.attachmentFrame.setVisibility(View.GONE);
    }

    @Override
    public final void onSuccess() {
        this.viewHolder.attachmentFrame.setVisibility(View.VISIBLE);
        this.viewHolder.attachmentImage.setTag(this.imageUrl);
    }

    public ImageLoadCallback(ConversationListAdapter.ConversationViewHolder viewHolder, String imageUrl) {
        this.viewHolder = viewHolder;
        this.imageUrl = imageUrl;
    }
}
