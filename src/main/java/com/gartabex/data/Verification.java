package com.gartabex.data;

/**
 * An e-mail address or phone number the user has verified or asked to verify.
 */
public interface Verification {

    enum VerificationType {
        EMAIL, EMAIL_PRIMARY, PSTN
    }

    long getCreatedDate();

    String getId();

    String getValue();

    VerificationType getVerificationType();

    boolean isVerified();
}
