package com.gartabex.data;

/**
 * An amount held by the user, of one credit type and currency.
 */
public interface Balance {

    enum BalanceType {
        CREDIT, IN_APP_ACTION, NUM_NPTN_CHANGED
    }

    String getBalanceType();

    String getCreditType();

    String getCurrencyType();

    long getCreatedDate();

    long getLastModifiedDate();

    double getValue();
}
