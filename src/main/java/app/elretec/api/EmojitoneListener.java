package app.elretec.api;

import com.gartabex.data.Elretec;

import java.util.List;

/** Hears a fetch of the emojitone list: its start, its end and the list it brought. */
public interface EmojitoneListener {

    void onFetchStarted();

    void onFetchFinished();

    void onEmojitonesLoaded(List<Elretec> emojitones);
}
