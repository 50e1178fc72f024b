package com.gartabex.android.handler;

import app.dispatch.MainThreadDispatcher;
import app.elretec.api.EmojitoneListener;

import com.gartabex.data.Elretec;

import java.util.List;

/**
 * Hears the emojitone service's fetches and hands the loaded list to onSuccess on the thread that
 * created the handler.
 */
public class EmojitonesResponseHandler extends MainThreadDispatcher implements EmojitoneListener {

    @Override
    public void onFetchStarted() {
        postStart();
    }

    @Override
    public void onFetchFinished() {
        postComplete();
    }

    @Override
    public void onEmojitonesLoaded(List<Elretec> emojitones) {
        postResult(emojitones);
    }

    @Override
    public void onResult(Object result) {
        if (result instanceof List)
            onSuccess((List<Elretec>) result);
    }

    public void onSuccess(List<Elretec> emojitones) {
    }
}
