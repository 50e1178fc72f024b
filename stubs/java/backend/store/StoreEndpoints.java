// Stand-in for the app's store backend (BS) and the balance/ledger calls of its API: the store
// module of the loopback backend replacement.
package backend.store;

import backend.AccountEndpoints;
import backend.BackendServer;
import backend.Endpoints;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Products of {@link StoreCatalogue}, balances and the earning ledger of {@link StoreLedger}, and
 * purchase registration, which grants only what Google Play saw paid.
 */
public final class StoreEndpoints implements Endpoints {

    private BackendServer server;

    /** The signed-in caller's account id, or null (no or unknown ticket, or a banned account). */
    private String callerId(BackendServer.Call call) {
        AccountEndpoints.Account account = server.module(AccountEndpoints.class).caller(call);
        return account == null || account.banned ? null : account.id;
    }

    @Override
    public void register(BackendServer server) {
        this.server = server;
        server.route("GET", "(?:.*/)?getStoreProducts", call -> {
            List<Map<String, Object>> products = new ArrayList<>();
            for (StoreCatalogue.Item item : StoreCatalogue.items()) {
                Map<String, Object> product = new LinkedHashMap<>();
                product.put("productId", item.sku);
                product.put("externalProductId", item.sku);
                product.put("store", "GOOGLE");
                product.put("name", item.name);
                product.put("description", item.name);
                product.put("productType", item.productType);
                product.put("recurring", "subs".equals(item.skuType));
                if ("subs".equals(item.skuType)) {
                    product.put("productBillingPeriod", "MONTH");
                }
                product.put("currency", item.currency);
                if (item.creditPrice > 0) {
                    product.put("displayPrice", String.valueOf(item.creditPrice));
                }
                List<Object> entitlements = new ArrayList<>();
                if (item.entitlementCode != null) {
                    entitlements.add(Map.of("code", item.entitlementCode, "skuId", item.sku));
                }
                product.put("productEntitlements", entitlements);
                List<Object> features = new ArrayList<>();
                if (item.credits > 0) {
                    features.add(Map.of("balanceType", "CREDIT", "value", item.credits));
                }
                product.put("productFeatures", features);
                products.add(product);
            }
            return BackendServer.Reply.ok(products);
        });
        server.route("GET", "(?:.*/)?getLocalizedProducts", call -> BackendServer.Reply.ok(new ArrayList<>()));
        server.route("POST", "(?:.*/)?registerPurchaseEvent", call -> {
            JsonObject body = call.json();
            String userId = body.has("user_id") ? body.get("user_id").getAsString() : null;
            if (body.has("receipt_signature") && "credits".equals(body.get("receipt_signature").getAsString())) {
                // A credit swap: the receipt is the credit price, the order the product; only the
                // signed-in caller's own credits pay for it.
                String price = body.has("receipt_data") ? body.get("receipt_data").getAsString() : null;
                String sku = body.has("order_id") ? body.get("order_id").getAsString() : null;
                boolean swapped = userId != null && userId.equals(callerId(call)) && StoreLedger.swapCredits(userId, sku, price);
                return swapped ? BackendServer.Reply.ok("") : BackendServer.Reply.status(402);
            }
            if (body.has("receipt_signature") && "free".equals(body.get("receipt_signature").getAsString())) {
                // A product given away (a free sticker pack): the order is the product; only the
                // signed-in caller takes it, and only a product with no price is given.
                String sku = body.has("order_id") ? body.get("order_id").getAsString() : null;
                boolean given = userId != null && userId.equals(callerId(call)) && StoreLedger.giveFree(userId, sku);
                return given ? BackendServer.Reply.ok("") : BackendServer.Reply.status(402);
            }
            String token = null;
            if (body.has("receipt_data")) {
                JsonObject receipt = JsonParser.parseString(body.get("receipt_data").getAsString()).getAsJsonObject();
                token = receipt.has("purchaseToken") ? receipt.get("purchaseToken").getAsString() : null;
            }
            // Payment required: Play never saw this purchase paid (or it was registered already).
            return StoreLedger.registerPurchase(userId, token) ? BackendServer.Reply.ok("") : BackendServer.Reply.status(402);
        });
        server.route("GET", "(?:.*/)?users/([^/]+)/balances", call -> {
            if (callerId(call) == null) {
                return BackendServer.Reply.status(401);
            }
            Map<String, Object> balance = new LinkedHashMap<>();
            balance.put("balanceType", "CREDIT");
            balance.put("creditType", "CREDIT");
            balance.put("currencyType", "USD");
            balance.put("value", StoreLedger.balance(call.group(1)));
            List<Object> balances = new ArrayList<>();
            balances.add(balance);
            Map<String, Object> userData = new LinkedHashMap<>();
            userData.put("id", call.group(1));
            userData.put("balances", balances);
            Map<String, Object> reply = new LinkedHashMap<>();
            reply.put("userData", userData);
            return BackendServer.Reply.ok(reply);
        });
        server.route("GET", "(?:.*/)?v1/balance/ledger/retrieve", call -> {
            String userId = callerId(call);
            if (userId == null) {
                return BackendServer.Reply.status(401);
            }
            Map<String, Object> reply = new LinkedHashMap<>();
            reply.put("balanceLedger", StoreLedger.ledger(userId));
            reply.put("nextPage", 0);
            return BackendServer.Reply.ok(reply);
        });
    }
}
