/*
 * Holds one verification record: its id, verified value, verification type, verified flag and
 * creation and last-modified timestamps. It is filled either through the full constructor or
 * through the no-arg constructor followed by setters, with no validation or defaults beyond the
 * Java ones. Getters return the stored fields as set, and UserImpl keeps these records in its
 * verification list.
 */
package com.gartabex.data.impl;

import com.gartabex.data.Verification;

public class VerificationImpl implements Verification {
    private String value;
    private VerificationType verificationType;
    private boolean verified;
    private long createdDate;
    private long lastModifiedDate;
    private String id;

    /**
     * Leaves every field at its Java default: null strings and type, false, and zero timestamps
     * until the setters run.
     */
    public VerificationImpl() {
    }

    public VerificationImpl(String id, String value, VerificationType verificationType, boolean verified, long createdDate, long lastModifiedDate) {
        this.id = id;
        this.value = value;
        this.verificationType = verificationType;
        this.verified = verified;
        this.createdDate = createdDate;
        this.lastModifiedDate = lastModifiedDate;
    }

    @Override
    public long getCreatedDate() {
        return createdDate;
    }

    @Override
    public String getId() {
        return id;
    }

    public long getLastModifiedDate() {
        return lastModifiedDate;
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public VerificationType getVerificationType() {
        return verificationType;
    }

    @Override
    public boolean isVerified() {
        return verified;
    }

    public void setCreatedDate(long createdDate) {
        this.createdDate = createdDate;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLastModifiedDate(long lastModifiedDate) {
        this.lastModifiedDate = lastModifiedDate;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setVerificationType(VerificationType verificationType) {
        this.verificationType = verificationType;
    }

    /**
     * Only stores the flag; nothing here updates lastModifiedDate, so callers change it themselves
     * if needed.
     */
    public void setVerified(boolean verified) {
        this.verified = verified;
    }
}
