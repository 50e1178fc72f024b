package com.gartabex.android.firebase;

/**
 * The reCAPTCHA check's answer: whether the token was accepted.
 */
public class RecaptchaResponse {

    private boolean success;

    public boolean getSuccess() {
        return success;
    }
}
