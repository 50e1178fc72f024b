package com.gartabex.data;

/**
 * An own phone number allocated to a persona.
 */
public interface Tptn {

    enum Status {
        ALLOCATED, RECLAIMED
    }

    String getCarrier();

    String getCountry();

    long getCreatedDate();

    String getId();

    long getLastModifiedDate();

    long getLastUse();

    String getPhoneNumber();

    Status getStatus();
}
