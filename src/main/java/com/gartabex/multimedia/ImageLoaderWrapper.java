package com.gartabex.multimedia;

/**
 * The loader that puts images into views.
 */
public interface ImageLoaderWrapper {
}
