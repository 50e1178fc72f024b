package com.gartabex.data.impl;

import com.gartabex.data.Balance;

/**
 * Two balances are equal when credit type, currency and balance type match, so a newer value of
 * the same balance replaces the older one in UserImpl.addBalance.
 */
public class BalanceImpl implements Balance {

    private final String creditType;
    private final String currencyType;
    private final long createdDate;
    private final long lastModifiedDate;
    private final double value;
    private final String balanceType;

    public BalanceImpl(String creditType, String currencyType, long createdDate, long lastModifiedDate,
                       double value, String balanceType) {
        this.creditType = creditType;
        this.currencyType = currencyType;
        this.createdDate = createdDate;
        this.lastModifiedDate = lastModifiedDate;
        this.value = value;
        this.balanceType = balanceType;
    }

    @Override
    public String getBalanceType() {
        return balanceType;
    }

    @Override
    public String getCreditType() {
        return creditType;
    }

    @Override
    public String getCurrencyType() {
        return currencyType;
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
    public double getValue() {
        return value;
    }

    private static boolean same(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof BalanceImpl)) {
            return false;
        }
        BalanceImpl other = (BalanceImpl) o;
        return same(creditType, other.creditType) && same(currencyType, other.currencyType)
                && same(balanceType, other.balanceType);
    }

    @Override
    public int hashCode() {
        int hash = 17;
        hash = 31 * hash + (creditType == null ? 0 : creditType.hashCode());
        hash = 31 * hash + (currencyType == null ? 0 : currencyType.hashCode());
        hash = 31 * hash + (balanceType == null ? 0 : balanceType.hashCode());
        return hash;
    }
}
