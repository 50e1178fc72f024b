package com.gartabex.data;

/**
 * The body that asks for a new own number in a locale.
 */
public interface GetNewTPTNByLocaleIdValues {
}
