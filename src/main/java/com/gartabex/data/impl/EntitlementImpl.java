package com.gartabex.data.impl;

import com.gartabex.data.Entitlement;
import com.gartabex.util.ServerClock;

/**
 * Two entitlements are equal when code, SKU and expiration date match.
 */
public class EntitlementImpl implements Entitlement {

    private final String code;
    private final String skuName;
    private final String skuId;
    private final long createdDate;
    private final long lastModifiedDate;
    private final long expirationDate;

    public EntitlementImpl(String code, String skuName, String skuId, long createdDate, long lastModifiedDate,
                           long expirationDate) {
        this.code = code;
        this.skuName = skuName;
        this.skuId = skuId;
        this.createdDate = createdDate;
        this.lastModifiedDate = lastModifiedDate;
        this.expirationDate = expirationDate;
    }

    @Override
    public String getCode() {
        return code;
    }

    @Override
    public String getSkuId() {
        return skuId;
    }

    @Override
    public String getSkuName() {
        return skuName;
    }

    @Override
    public long getCreatedDate() {
        return createdDate;
    }

    @Override
    public long getLastModifiedDate() {
        return lastModifiedDate;
    }

    @Override
    public long getExpirationDate() {
        return expirationDate;
    }

    /**
     * Measured against server time, as UserImpl.hasEntitlement does: an entitlement whose
     * expiration equals the current server time is still valid.
     */
    @Override
    public boolean isExpired() {
        return expirationDate < ServerClock.getCurrentTimeMillis();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof EntitlementImpl)) {
            return false;
        }
        EntitlementImpl other = (EntitlementImpl) o;
        return expirationDate == other.expirationDate
                && (code == null ? other.code == null : code.equals(other.code))
                && (skuId == null ? other.skuId == null : skuId.equals(other.skuId));
    }

    @Override
    public int hashCode() {
        int hash = 17;
        hash = 31 * hash + (code == null ? 0 : code.hashCode());
        hash = 31 * hash + (skuId == null ? 0 : skuId.hashCode());
        hash = 31 * hash + (int) (expirationDate ^ (expirationDate >>> 32));
        return hash;
    }
}
