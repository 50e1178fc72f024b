package com.gartabex.exceptions;

/**
 * Thrown when a media file cannot be read, uploaded or downloaded.
 */
public class MultiMediaException extends Exception {

    public MultiMediaException() {
        super();
    }

    public MultiMediaException(String message) {
        super(message);
    }

    public MultiMediaException(Throwable cause) {
        super(cause);
    }
}
