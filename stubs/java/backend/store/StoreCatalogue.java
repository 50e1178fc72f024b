// Stand-in for the app's store backend (and what Google Play knows of it): the products the
// backend replacement offers, and the purchase tokens Play has seen paid.
package backend.store;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One list of products for both stand-ins: the backend replacement sells them, the Play Billing
 * stand-in prices them. A purchase token counts as paid only once the Play Billing stand-in ended
 * a flow paid (which only a test's own call allows).
 */
public final class StoreCatalogue {

    /**
     * One product: a credit pack (consumable, "inapp"), a plan ("subs") or a plan swapped for
     * credits ("swap", which Play does not sell).
     */
    public static final class Item {
        public final String sku;
        public final String skuType;
        public final String productType;
        public final String entitlementCode;
        public final String name;
        public final int credits;
        public final long priceMicros;
        public final String currency;
        /** What a swap costs in credits; 0 for what Play sells. */
        public final double creditPrice;

        Item(String sku, String skuType, String productType, String entitlementCode, String name, int credits, long priceMicros) {
            this(sku, skuType, productType, entitlementCode, name, credits, priceMicros, 0);
        }

        Item(String sku, String skuType, String productType, String entitlementCode, String name, int credits, long priceMicros,
                double creditPrice) {
            this.sku = sku;
            this.skuType = skuType;
            this.productType = productType;
            this.entitlementCode = entitlementCode;
            this.name = name;
            this.credits = credits;
            this.priceMicros = priceMicros;
            this.currency = "USD";
            this.creditPrice = creditPrice;
        }
    }

    private static final Map<String, Item> ITEMS = new LinkedHashMap<>();
    private static final Map<String, String> PAID = new ConcurrentHashMap<>();

    static {
        add(new Item("credits_100", "inapp", "CONSUMABLE", null, "100 credits", 100, 990_000L));
        add(new Item("credits_500", "inapp", "CONSUMABLE", null, "500 credits", 500, 3_990_000L));
        add(new Item("credits_1200", "inapp", "CONSUMABLE", null, "1200 credits", 1200, 7_990_000L));
        add(new Item("remove_ads_monthly", "subs", "NONCONSUMABLE", "AD_FREE", "Remove ads", 0, 1_990_000L));
        add(new Item("premium_monthly", "subs", "NONCONSUMABLE", "PREMIUM", "Premium", 0, 4_990_000L));
        add(new Item("ad_free_swap", "swap", "SWAP", "AD_FREE", "Remove ads for credits", 0, 0L, 200));
        add(new Item("numlock_swap", "swap", "SWAP", "NUMLOCK", "Keep your number", 0, 0L, 300));
        add(new Item("sticker_pack_cats", "inapp", "NONCONSUMABLE", "STICKERS_CATS", "Cats sticker pack", 0, 990_000L));
        add(new Item("sticker_pack_dogs", "inapp", "NONCONSUMABLE", "STICKERS_DOGS", "Dogs sticker pack", 0, 0L));
    }

    private StoreCatalogue() {
    }

    private static void add(Item item) {
        ITEMS.put(item.sku, item);
    }

    public static Item item(String sku) {
        return ITEMS.get(sku);
    }

    public static List<Item> items() {
        return Collections.unmodifiableList(new ArrayList<>(ITEMS.values()));
    }

    /** Called by the Play Billing stand-in when a flow ended paid. */
    public static void markPaid(String purchaseToken, String sku) {
        PAID.put(purchaseToken, sku);
    }

    /** The SKU paid under this token, or null when Play never saw it paid. */
    public static String paidSku(String purchaseToken) {
        return purchaseToken == null ? null : PAID.get(purchaseToken);
    }
}
