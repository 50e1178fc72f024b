/*
 * Completes a voice-note load for one AudioViewHolder: success gives the bar the resolved path and
 * enables play, failure hides the spinner and shows the error overlay.
 */
package com.gartabex.android.adapter;

import android.view.View;

import callbacks.AudioDownloadCallback;

//Enables playback once the voice note of the bound holder has been loaded
public final class VoiceNoteCallback implements AudioDownloadCallback {
  public final ConversationAdapter.AudioViewHolder holder;

  public VoiceNoteCallback(ConversationAdapter.AudioViewHolder holder) {
    this.holder = holder;
  }

  @Override public void onDownloaded(String mediaURL, final String resolvedPath) {
    // Results for a URL the recycled holder no longer shows are dropped; a bar that is already
    // playing keeps its source.
    if (mediaURL.equals(holder.mediaUrl)) {
      if (!holder.voiceNoteProgressBar.isPlaying()) {
        holder.voiceNoteProgressBar.setVoiceNoteUri(resolvedPath, false, 0);
        holder.playButton.setEnabled(true);
        holder.imageProgressBar.setVisibility(View.GONE);
        holder.errorOverlayImageView.setVisibility(View.GONE);
      }
    }
  }

  @Override public void onFailure() {
    holder.imageProgressBar.setVisibility(View.GONE);
    holder.errorOverlayImageView.setVisibility(View.VISIBLE);
  }
}
