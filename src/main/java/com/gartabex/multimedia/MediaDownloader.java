package com.gartabex.multimedia;

/**
 * Downloads message media to local files.
 */
public interface MediaDownloader {
}
