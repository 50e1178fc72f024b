package com.gartabex.android.activity;

import com.gartabex.android.adapter.EmojitonesAdapter;

/**
 * Click listener of the in-call elretec grid: a tap plays the elretec on the call screen that
 * holds the playback state.
 */
public final class InCallElretecListener implements EmojitonesAdapter.OnElretecClickListener {

    public final InCallActivity inCallActivity;

    public InCallElretecListener(InCallActivity inCallActivity) {
        this.inCallActivity = inCallActivity;
    }
}
