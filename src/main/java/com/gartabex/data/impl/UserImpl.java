/*
 * Models one account in memory: identity, country, personas, entitlements, subscriptions,
 * verifications and credit balances, answering balance, currency, entitlement and product queries
 * over them. Balances sit in a synchronized list and every read or replace also locks that list;
 * most other collections are guarded by synchronized methods on the user instance. Currency drives
 * two paths: a set currency both picks the reported currency type and limits balance totals to USD
 * and CAD entries. Entitlement checks compare expiration dates against ServerClock, and
 * product-subscription checks join each entitlement to a subscription by SKU id.
 */
package com.gartabex.data.impl;

import androidx.annotation.NonNull;

import com.gartabex.data.Balance;
import com.gartabex.data.Entitlement;
import com.gartabex.data.Matchable;
import com.gartabex.data.Persona;
import com.gartabex.data.TPSubscription;
import com.gartabex.data.User;
import com.gartabex.data.Verification;
import com.gartabex.util.LogHelper;
import com.gartabex.util.ServerClock;
import com.gartabex.util.StringUtils;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserImpl implements User {

    /**
     * Dates of birth at or below this millisecond value are reported as absent by getDateOfBirth.
     */
    private static BigInteger MIGRATED_EMPTY_DOB_IN_MILLISECONDS = new BigInteger("-5364633600000");

    private String id;
    private long createdDate;
    private String country;
    private List<PersonaImpl> personas;
    private List<TPSubscription> subscriptions = new ArrayList<TPSubscription>();
    private List<Entitlement> entitlements = new ArrayList<Entitlement>();

    /**
     * Synchronized list so single calls are atomic; iteration elsewhere still locks on the list
     * itself.
     */
    private final List<Balance> balances = Collections.synchronizedList(new ArrayList<>());

    private String locale;
    private Date dob;
    private List<Object> billingProfiles = new ArrayList<Object>();
    private Map<String, String> preferences = new HashMap<String, String>();
    private int hasOptin = 0;
    private ArrayList<Matchable> matchables = new ArrayList<Matchable>();
    private List<Verification> verifications = new ArrayList<Verification>();
    private List<String> blockedContactMethods = new ArrayList<String>();
    private String currency;
    private String network;

    /**
     * Leaves every field at its default, including dob, which getDateOfBirth dereferences.
     */
    private UserImpl() {

    }

    /**
     * The personas list is stored by reference, and getCurrentPersona expects it to hold at least
     * one entry.
     */
    public UserImpl(String id, long createdDate, String country, List<PersonaImpl> personas,
                    int hasOptin, String locale, long dobTimeInMillis) {
        this.id = id;
        this.createdDate = createdDate;
        this.country = country;
        this.personas = personas;
        this.hasOptin = hasOptin;
        this.locale = locale;
        // A birth date is always created here, so absence is expressed only through the threshold
        // in getDateOfBirth.
        this.dob = new Date(dobTimeInMillis);
    }

    /**
     * Keeps at most one entry per equal Balance: an equal entry is removed and the new one
     * appended, so the latest value wins and moves to the end.
     */
    public synchronized void addBalance(Balance value) {
        // Locks the list as well, because contains, indexOf, remove and add are separate calls
        // that must not interleave with iterations elsewhere.
        synchronized (balances) {
            if (!balances.contains(value)) {
                balances.add(value);
            } else {
                int indexOfValue = balances.indexOf(value);
                balances.remove(indexOfValue);
                balances.add(value);
            }
        }
    }

    /**
     * adds an entitlement to the user if it is not already present.
     * @param entitlement
     */
    public synchronized void addEntitlement(Entitlement entitlement) {
        if (!entitlements.contains(entitlement)) {
            entitlements.add(entitlement);
        }
    }

    public synchronized void addMatchable(Matchable matchable) {
        matchables.add(matchable);
    }

    public synchronized void addSubscription(TPSubscription tpSubscription) {
        if (!subscriptions.contains(tpSubscription)) {
            subscriptions.add(tpSubscription);
        }
    }

    public synchronized void addVerification(Verification verification) {
        if (!verifications.contains(verification)) {
            verifications.add(verification);
        }
    }

    /**
     * Gives balance for a desired creditType.
     *
     * @return balance for a creditType
     */
    @Override
    public synchronized double getBalanceByCreditType(@NonNull String creditType) {

        // Named for countries, but the flag only records whether a currency has been set via
        // setCurrency.
        boolean isCountryUSOrCAN = false;

        LogHelper.logDebug();
        if (currency != null) {
            isCountryUSOrCAN = true;
        }

        double returnBalance = 0.0;
        // Summing in BigDecimal avoids the drift of repeated double additions; converted back once
        // at the end.
        BigDecimal decimalResult = new BigDecimal(BigInteger.ZERO);

        if (isCountryUSOrCAN) {

            synchronized (balances) {

                for (Balance balance : balances) {
                    // Currency codes match case-insensitively, so "usd" counts as USD.
                    if (!(balance.getCurrencyType().equalsIgnoreCase("USD")) && (!(balance.getCurrencyType().equalsIgnoreCase("CAD")))) {
                        // Only USD and CAD balances are counted
                        continue;
                    }
                    // "TOTAL" sums every counted balance regardless of credit type; other types
                    // must match exactly, case-sensitive.
                    if ("TOTAL".equals(creditType)) {
                        // Each value is truncated toward zero to two decimals before adding: 1.239
                        // becomes 1.23 and 2.005 becomes 2.00, giving 3.23.
                        BigDecimal tempDecimal = new BigDecimal(String.valueOf(balance.getValue())).setScale(2, BigDecimal.ROUND_DOWN);
                        decimalResult = decimalResult.add(tempDecimal);
                    } else if (creditType.equals(balance.getCreditType())) {
                        BigDecimal tempDecimal = new BigDecimal(String.valueOf(balance.getValue())).setScale(2, BigDecimal.ROUND_DOWN);
                        decimalResult = decimalResult.add(tempDecimal);
                    }
                }
            }

            returnBalance = decimalResult.doubleValue();
        } else {

            // Without a currency set, balances of every currency are summed with the same
            // truncation.
            synchronized (balances) {

                for (Balance balance : balances) {
                    if ("TOTAL".equals(creditType)) {
                        BigDecimal tempDecimal = new BigDecimal(String.valueOf(balance.getValue())).setScale(2, BigDecimal.ROUND_DOWN);
                        decimalResult = decimalResult.add(tempDecimal);
                    } else if (creditType.equals(balance.getCreditType())) {
                        BigDecimal tempDecimal = new BigDecimal(String.valueOf(balance.getValue())).setScale(2, BigDecimal.ROUND_DOWN);
                        decimalResult = decimalResult.add(tempDecimal);
                    }
                }
            }

            returnBalance = decimalResult.doubleValue();
        }

        return returnBalance;
    }

    /**
     * Gives balance for a balance type.
     * @param balanceType type of balance to return
     * @return balance for the balance type
     */
    @Override
    public double getBalanceForType(Balance.BalanceType balanceType) {
        // Returns the value of the first balance, in list order, whose type matches the enum name
        // case-insensitively.
        synchronized (balances) {
            for (Balance balance : balances) {
                try {
                    if (!balance.getBalanceType().equalsIgnoreCase(balanceType.toString())) {
                        continue;
                    }
                    return balance.getValue();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // if we reached this point return 0
            return 0;
        }
    }

    @Override
    public synchronized double getBalance() {
        return getBalanceByCreditType("TOTAL");
    }

    @Override
    public List<String> getBlockedContactMethods() {
        // Returns the live list, so changes made through it affect this user.
        return blockedContactMethods;
    }

    @Override
    public String getCountry() { return country; }

    @Override
    public long getCreatedDate() {
        return createdDate;
    }

    public String getCurrency() {
        return currency;
    }

    /**
     * Gives CurrencyType for a user.
     */
    @Override
    public String getCurrencyType() {

        // Precedence: explicit currency, then country, then the first balance's currency, with USD
        // as the last fallback.
        String currencyType = "";

        if (!StringUtils.isEmpty(currency)) {
            currencyType = currency;
        } else if (!StringUtils.isEmpty(country)) {
            // Only CA maps to CAD; any other non-empty country, matched case-insensitively, yields
            // USD.
            if (country.equalsIgnoreCase("US")) {
                currencyType = "USD";
            } else if (country.equalsIgnoreCase("CA")) {
                currencyType = "CAD";
            } else {
                currencyType = "USD";
            }
        } else {

            try {
                // With no balances, get(0) throws and the catch below reports USD.
                currencyType = balances.get(0).getCurrencyType();
            } catch (Exception e) {
                LogHelper.logError();
                currencyType = "USD";
            }
        }

        return currencyType;
    }

    @Override
    public Date getDateOfBirth() {
        // Compares through BigInteger against the threshold; a time equal to or earlier than it
        // returns null, any later time returns the stored Date.
        final BigInteger dobInMilliseconds = new BigInteger(Long.toString(dob.getTime()));
        if (dobInMilliseconds.compareTo(MIGRATED_EMPTY_DOB_IN_MILLISECONDS) == -1
            || dobInMilliseconds.compareTo(MIGRATED_EMPTY_DOB_IN_MILLISECONDS) == 0) {
            return null;
        } else {
            return dob;
        }
    }

    @Override
    public Persona getCurrentPersona() {
        // The first persona is treated as current; an empty list makes List.get throw.
        return personas.get(0);
    }

    @Override
    public synchronized TPSubscription getFirstSubscriptionMatchingEntitlement(Entitlement entitlement) {
        TPSubscription result = null;
        // A null entitlement or SKU id returns null without scanning.
        if (entitlement != null && entitlement.getSkuId() != null) {
            // Insertion order decides which subscription wins when several share a SKU id.
            for (TPSubscription sub : subscriptions) {
                if (sub.getSkuId().equals(entitlement.getSkuId())) {
                    result = sub;
                    break;
                }
            }
        }
        return result;
    }

    @Override
    public synchronized List<Entitlement> getEntitlements() {
        // Returns the live list; additions made through it bypass addEntitlement's duplicate
        // check.
        return entitlements;
    }

    @Override
    public String getLocale() {
        return locale;
    }

    @Override
    public synchronized List<Matchable> getMatchables() {
        return matchables;
    }

    public String getNetwork() {
        return network;
    }

    @Override
    public Persona getPrimaryPersona() {
        return getCurrentPersona();
    }

    @Override
    public List<Persona> getPersonas() {
        // Returns a copy, so callers can modify the result without changing this user's persona
        // list.
        ArrayList<Persona> tmp = new ArrayList<Persona>();
        tmp.addAll(personas);
        return tmp;
    }

    @Override
    public synchronized List<TPSubscription> getSubscriptions() {
        return subscriptions;
    }

    @Override
    public String getUserId() {
        return id;
    }

    @Override
    public synchronized List<Entitlement> getValidEntitlements() {
        ArrayList<Entitlement> validEntitlements = new ArrayList<Entitlement>();
        // Relies on each entitlement's own isExpired rather than ServerClock, unlike
        // hasEntitlement.
        for (Entitlement Entitlement : entitlements) {
            if (!Entitlement.isExpired()) {
                validEntitlements.add(Entitlement);
            }
        }
        return validEntitlements;
    }

    @Override
    public List<Verification> getVerifications() {
        return verifications;
    }

    @Override
    public synchronized boolean hasEntitlement(String entitlement) {
        return hasEntitlement(entitlement, true);
    }

    @Override
    public synchronized boolean hasEntitlement(String entitlement, boolean checkExpired) {
        boolean result = false;
        // With checkExpired, an entitlement whose expiration equals the current server time still
        // counts as held.
        if (checkExpired) {
            long currentTime = ServerClock.getCurrentTimeMillis();
            for (Entitlement Entitlement : entitlements) {
                // Codes are compared case-sensitively via equals.
                if (Entitlement.getCode().equals(entitlement) && Entitlement.getExpirationDate() >= currentTime) {
                    result = true;
                    break;
                }
            }
        } else {
            for (Entitlement Entitlement : entitlements) {
                if (Entitlement.getCode().equals(entitlement)) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    @Override
    public synchronized boolean hasProduct(String productId) {
        boolean result = false;
        long currentTime = ServerClock.getCurrentTimeMillis();
        for (Entitlement Entitlement : entitlements) {
            // Entitlements without a SKU id are skipped; the match also requires a non-expired
            // date.
            if (Entitlement.getSkuId() != null && Entitlement.getSkuId().equals(productId)
                    && Entitlement.getExpirationDate() >= currentTime) {
                result = true;
                break;
            }
        }
        return result;
    }

    @Override
    public synchronized boolean hasProductSubscription(String productId) {
        boolean result = false;
        long currentTime = ServerClock.getCurrentTimeMillis();
        for (Entitlement Entitlement : entitlements) {
            // Only the first subscription sharing this entitlement's SKU id is checked, so a later
            // subscription with the wanted external id is not found; the nested synchronized call
            // re-enters the same lock.
            TPSubscription subscription = getFirstSubscriptionMatchingEntitlement(Entitlement);
            if (subscription != null && subscription.getExternalProductId() != null
                    && subscription.getExternalProductId().equals(productId)
                    && Entitlement.getExpirationDate() >= currentTime) {
                result = true;
                break;
            }
        }
        return result;
    }

    @Override
    public Boolean isCountry(List<String> countries) {
        // Scans the whole list without stopping early; a null country never matches, because
        // equalsIgnoreCase(null) is false.
        Boolean isMatch = false;
        for (String country1 : countries) {
            if (country1.equalsIgnoreCase(country)) {
                isMatch = true;
            }
        }
        return isMatch;
    }

    public void setBlockedContactMethods(List<String> blockedContactMethods) {
        this.blockedContactMethods = blockedContactMethods;
    }

    /**
     * Setting a currency changes both getCurrencyType and which balances getBalanceByCreditType
     * counts.
     */
    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setNetwork(String network) {
        this.network = network;
    }
}
