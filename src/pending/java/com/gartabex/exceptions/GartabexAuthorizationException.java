package com.gartabex.exceptions;

/**
 * Thrown when the backend refuses the session (401 or 403), so the caller must sign in again.
 */
public class GartabexAuthorizationException extends Exception {

    public GartabexAuthorizationException() {
        super();
    }

    public GartabexAuthorizationException(String message) {
        super(message);
    }

    public GartabexAuthorizationException(String message, Throwable cause) {
        super(message, cause);
    }
}
