package com.gartabex.data;

/**
 * A store subscription of the user.
 */
public interface TPSubscription {

    long getStartDate();

    String getSkuName();

    String getExternalProductId();

    String getSkuId();

    long getCreatedDate();

    long getLastModifiedDate();

    String getSubscriptionStatus();

    long getTerminationDate();

    String getRecurrenceType();

    boolean isExpired();
}
