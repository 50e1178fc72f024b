package com.gartabex.multimedia;

/**
 * Does the downloading and caching the image loader hands over.
 */
public interface ImageLoaderDelegate extends app.services.ConnectivityListener {

    void destroy();
}
