package com.gartabex.util;

/**
 * File names of media URLs.
 */
public final class FileNameUtils {

    private FileNameUtils() {
    }

    /**
     * The last path segment of the URL, without query or fragment.
     */
    public static String getFileName(String url) {
        if (url == null) {
            return null;
        }
        String path = url;
        int cut = path.indexOf('?');
        if (cut >= 0) {
            path = path.substring(0, cut);
        }
        cut = path.indexOf('#');
        if (cut >= 0) {
            path = path.substring(0, cut);
        }
        return path.substring(path.lastIndexOf('/') + 1);
    }
}
