/*
 * Resets the voice-note play button to its play icon when playback completes or the bar resets; an
 * error leaves the button as it is. Each audio bind attaches a new listener.
 */
package com.gartabex.android.adapter;

import com.lorlavel.textplus.R;
import com.gartabex.android.view.MediaProgressBar;

//Implementation for media progress of a voice note
public final class MediaProgressListener implements MediaProgressBar.ProgressBarListener {
  public final ConversationAdapter.AudioViewHolder holder;

  public MediaProgressListener(ConversationAdapter.AudioViewHolder holder) {
    this.holder = holder;
  }

  @Override public void onCompleted() {
    holder.playButton.setImageResource(R.drawable.media_player_play);
  }

  @Override public void onError() {
  }

  @Override public void onReset() {
    holder.playButton.setImageResource(R.drawable.media_player_play);
  }
}
