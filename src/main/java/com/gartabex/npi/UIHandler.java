package com.gartabex.npi;

/**
 * Runs work on the main thread.
 */
public interface UIHandler {

    void runOnUiThread(Runnable runnable);

    void runOnUiThread(Runnable runnable, long delayMillis);
}
