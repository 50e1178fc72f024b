package com.gartabex.android.interfaces;

/**
 * A GIF page its host can send back to its first state.
 */
public interface GifFragmentsInterface {

    void resetView();
}
