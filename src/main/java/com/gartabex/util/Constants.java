package com.gartabex.util;

/**
 * Constants which are used across the system.
 */
public final class Constants {

    /**
     * Shared across the system; changing it changes every use.
     */
    public static final int ZERO = 0;
}
