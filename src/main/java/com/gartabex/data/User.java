package com.gartabex.data;

import java.util.Date;
import java.util.List;

/**
 * The signed-in account with its personas, balances, entitlements and subscriptions.
 */
public interface User {

    double getBalanceByCreditType(String creditType);

    double getBalanceForType(Balance.BalanceType balanceType);

    double getBalance();

    List<String> getBlockedContactMethods();

    String getCountry();

    long getCreatedDate();

    String getCurrencyType();

    Date getDateOfBirth();

    Persona getCurrentPersona();

    TPSubscription getFirstSubscriptionMatchingEntitlement(Entitlement entitlement);

    List<Entitlement> getEntitlements();

    String getLocale();

    List<Matchable> getMatchables();

    Persona getPrimaryPersona();

    List<Persona> getPersonas();

    List<TPSubscription> getSubscriptions();

    String getUserId();

    List<Entitlement> getValidEntitlements();

    List<Verification> getVerifications();

    boolean hasEntitlement(String entitlement);

    boolean hasEntitlement(String entitlement, boolean checkExpired);

    boolean hasProduct(String productId);

    boolean hasProductSubscription(String productId);

    Boolean isCountry(List<String> countries);
}
