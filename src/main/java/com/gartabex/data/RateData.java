package com.gartabex.data;

/**
 * The calling rate that applies to a call.
 */
public interface RateData {
}
