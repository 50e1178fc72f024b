package app.elretec.api;

/**
 * The session's emojitone store (ElretecFetcher).
 */
public interface ElretecSource {

    void registerEmojitonesListener(EmojitoneListener listener);

    void unregisterEmojitonesListener(EmojitoneListener listener);

    java.util.List<com.gartabex.data.Elretec> fetchEmojitones();
}
