/*
 * Extends ImageMessageCallback for a row's video thumbnail. After the superclass handles a
 * download, it shows the row's attachment frame; on failure it only hides the frame, without
 * calling the superclass. The constructor passes the image view and message up, with null for the
 * remaining four arguments.
 */
package com.gartabex.android.adapter;

import android.view.View;
import android.widget.ImageView;

import com.gartabex.data.MultiMediaMessage;

import java.io.File;

import app.media.ImageMessageCallback;

public final class MediaAttachmentCallback extends ImageMessageCallback {
    public final ConversationListAdapter.ConversationViewHolder viewHolder;

    @Override
    public final void onDownloaded(File file, File file1) {
        super.onDownloaded(file, file1);

        viewHolder.attachmentFrame.setVisibility(View.VISIBLE);
    }

    public MediaAttachmentCallback(ImageView imageView, MultiMediaMessage message, ConversationListAdapter.ConversationViewHolder viewHolder) {
        super(imageView, message, null, null, null, null);
        this.viewHolder = viewHolder;
    }

    @Override
    public final void onFailure() {
        viewHolder.attachmentFrame.setVisibility(View.GONE);
    }
}
