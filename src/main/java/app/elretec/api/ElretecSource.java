package app.elretec.api;

/** The emojitone list as the session hands it out. */
public interface ElretecSource {
}
