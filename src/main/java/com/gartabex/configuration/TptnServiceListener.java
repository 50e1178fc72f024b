package com.gartabex.configuration;

/**
 * Hears whether an own number could be allocated.
 */
public interface TptnServiceListener {

    void onTptnSuccessfullyAllocated();

    void onTptnFailed(int reason);
}
