package com.gartabex.configuration;

/**
 * Hears whether the server configuration could be loaded.
 */
public interface ConfigurationListener {

    void onConfigurationLoaded();

    void onConfigurationLoadingFailed();
}
