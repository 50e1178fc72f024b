package com.gartabex.data;

/**
 * The body that asks the backend to verify an e-mail address or phone number.
 */
public interface VerificationValues {

    String getValue();
}
