package com.gartabex.data;

/**
 * A paid feature the user holds until its expiration date (server time).
 */
public interface Entitlement {

    String getCode();

    String getSkuId();

    String getSkuName();

    long getCreatedDate();

    long getLastModifiedDate();

    long getExpirationDate();

    boolean isExpired();
}
