package app.elretec.api;

/** The app's image cache as the session hands it to the image loader. */
public interface ImageLoadListener {

    java.io.File findElretecAudioFile(com.gartabex.data.Elretec elretec);
}
