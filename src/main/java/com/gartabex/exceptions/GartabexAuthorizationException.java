package com.gartabex.exceptions;

/**
 * Thrown when the backend refuses the session (401 or 403), so the caller must sign in again.
 */
public class GartabexAuthorizationException extends Exception {

    /**
     * The HTTP status that refused the session (401, 403, 503), or 0 when none was given.
     */
    public final int code;

    public GartabexAuthorizationException() {
        this("", 0);
    }

    public GartabexAuthorizationException(String message) {
        this(message, 0);
    }

    public GartabexAuthorizationException(String message, int code) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
