package com.gartabex.data.impl;

import com.gartabex.data.VerificationValues;

public class VerificationValuesImpl implements VerificationValues {

    /**
     * The link of the user the value belongs to.
     */
    private final String user;
    private final String value;
    private final String verificationType;

    public VerificationValuesImpl(String user, String value, String verificationType) {
        this.user = user;
        this.value = value;
        this.verificationType = verificationType;
    }

    @Override
    public String getValue() {
        return value;
    }
}
