// Stand-in for the app's store and rewards backend state: balances and the earning ledger per
// user, kept in memory. The backend replacement serves it; the ad stand-ins report verified
// rewards to it as the ad networks' servers report them to the real backend.
package backend.store;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class StoreLedger {

    /** One ledger line. */
    public static final class Entry {
        public final String action;
        public final String type;
        public final double amount;
        public final long createdDate;

        Entry(String action, String type, double amount) {
            this.action = action;
            this.type = type;
            this.amount = amount;
            this.createdDate = System.currentTimeMillis();
        }
    }

    private static final Map<String, Double> BALANCES = new LinkedHashMap<>();
    private static final Map<String, List<Entry>> LEDGER = new LinkedHashMap<>();
    private static final Map<String, List<String>> ENTITLEMENTS = new LinkedHashMap<>();
    private static final List<String> REGISTERED = new ArrayList<>();

    private StoreLedger() {
    }

    public static synchronized double balance(String userId) {
        Double value = BALANCES.get(userId);
        return value == null ? 0 : value;
    }

    public static synchronized List<Entry> ledger(String userId) {
        List<Entry> entries = LEDGER.get(userId);
        return entries == null ? new ArrayList<>() : new ArrayList<>(entries);
    }

    public static synchronized List<String> entitlements(String userId) {
        List<String> list = ENTITLEMENTS.get(userId);
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    /**
     * Adds (or with a negative amount takes) credits and writes the ledger line as the app reads
     * it: the amount without a sign, the direction in the action (INCREMENT or DECREMENT), and the
     * type (PAID, EARNED, SWAP, ...).
     */
    public static synchronized void credit(String userId, String type, double amount) {
        BALANCES.put(userId, balance(userId) + amount);
        LEDGER.computeIfAbsent(userId, k -> new ArrayList<>()).add(new Entry(amount < 0 ? "DECREMENT" : "INCREMENT", type, Math.abs(amount)));
    }

    /** A rewarded ad's server-side verification: the ad network vouches that the user earned it. */
    public static void rewardVerified(String userId, String adUnitId, int amount) {
        if (userId != null && amount > 0) {
            credit(userId, "EARNED", amount);
        }
    }

    /**
     * Registers a purchase for the user when Play saw its token paid, once per token. Returns
     * false (nothing granted) for a token Play never saw paid or one already registered.
     */
    public static synchronized boolean registerPurchase(String userId, String purchaseToken) {
        String sku = StoreCatalogue.paidSku(purchaseToken);
        if (userId == null || sku == null || REGISTERED.contains(purchaseToken)) {
            return false;
        }
        REGISTERED.add(purchaseToken);
        StoreCatalogue.Item item = StoreCatalogue.item(sku);
        if (item.credits > 0) {
            credit(userId, "PAID", item.credits);
        }
        if (item.entitlementCode != null) {
            ENTITLEMENTS.computeIfAbsent(userId, k -> new ArrayList<>()).add(item.entitlementCode);
        }
        return true;
    }

    /**
     * Drops what the user holds (balance, ledger, entitlements): account ids restart with each
     * backend replacement, this state lives as long as the process.
     */
    public static synchronized void forget(String userId) {
        BALANCES.remove(userId);
        LEDGER.remove(userId);
        ENTITLEMENTS.remove(userId);
    }

    /**
     * Gives the user a product that costs nothing (neither money nor credits) and grants its
     * entitlement. Returns false (nothing granted) for a priced product or one the user holds.
     */
    public static synchronized boolean giveFree(String userId, String sku) {
        StoreCatalogue.Item item = StoreCatalogue.item(sku);
        if (userId == null || item == null || item.priceMicros != 0 || item.creditPrice != 0 || item.entitlementCode == null
                || entitlements(userId).contains(item.entitlementCode)) {
            return false;
        }
        ENTITLEMENTS.computeIfAbsent(userId, k -> new ArrayList<>()).add(item.entitlementCode);
        return true;
    }

    /**
     * Swaps credits for a product: takes the product's credit price from the user's balance and
     * grants its entitlement. Returns false (nothing taken or granted) for a product that is no
     * swap, a price other than the product's, or a balance that does not cover it.
     */
    public static synchronized boolean swapCredits(String userId, String sku, String price) {
        StoreCatalogue.Item item = StoreCatalogue.item(sku);
        if (userId == null || item == null || !"SWAP".equals(item.productType) || price == null) {
            return false;
        }
        try {
            if (Double.parseDouble(price) != item.creditPrice) {
                return false;
            }
        } catch (NumberFormatException e) {
            return false;
        }
        if (balance(userId) < item.creditPrice) {
            return false;
        }
        credit(userId, "SWAP", -item.creditPrice);
        ENTITLEMENTS.computeIfAbsent(userId, k -> new ArrayList<>()).add(item.entitlementCode);
        return true;
    }

    /** Forgets everything (between tests). */
    public static synchronized void reset() {
        BALANCES.clear();
        LEDGER.clear();
        ENTITLEMENTS.clear();
        REGISTERED.clear();
    }
}
