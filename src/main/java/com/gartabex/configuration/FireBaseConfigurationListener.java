package com.gartabex.configuration;

/**
 * Hears whether the remote flags could be fetched.
 */
public interface FireBaseConfigurationListener {

    void onFireBaseConfigurationLoaded();

    void onFireBaseConfigurationLoadingFailed();
}
