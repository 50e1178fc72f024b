package app.elretec.api;

/**
 * The session's emojitone store (ElretecFetcher).
 */
public interface ElretecSource {
}
