/*
 * Keeps the catalog of products for sale, a per-SKU translation cache and a list of billing
 * listeners, and turns store and account events into listener callbacks. A catalog load fetches
 * products from the backend and filters them by remote config and store inventory. It then
 * replaces the shared list under productsLock; refreshProducts and findProductAsync queue these
 * loads on the executor through ProductsRefreshTask and ProductLoadTask. Purchases start on the
 * executor through the store client, and once the store reports a verified purchase a
 * PurchaseRegistrationTask registers it with the backend. Each listener callback is wrapped in a
 * small Runnable and posted to callbackExecutor while the listeners lock is held, and translations
 * are saved as JSON per persona through SettingsStore.
 */
package com.gartabex.billing.impl;

import app.auth.AccountListener;
import app.auth.AuthListener;
import app.auth.AuthState;
import com.gartabex.billing.StoreService;
import com.gartabex.billing.BillingListener;
import com.gartabex.billing.BillingService;
import com.gartabex.billing.StoreListener;

import app.analytics.AnalyticsProvider;
import app.gartabex.GartabexApiClient;
import app.session.SessionHolder;
import app.api.ApiProvider;
import app.services.TaskExecutor;
import app.settings.SettingsStore;

import com.google.gson.Gson;
import com.neovisionaries.i18n.CountryCode;
import com.gartabex.android.analytics.NPAnalyticsWrapperImpl;
import com.gartabex.billing.Product;
import com.gartabex.configuration.RemoteConfigService;
import com.gartabex.data.Entitlement;
import com.gartabex.data.EntitlementTranslation;
import com.gartabex.data.Persona;
import com.gartabex.data.User;
import com.gartabex.exceptions.GartabexAuthorizationException;
import com.gartabex.network.responses.EarningLedgerResponse;
import com.gartabex.network.responses.ProductTranslationResponse;
import com.gartabex.network.responses.Response;
import com.gartabex.user.UserService;
import com.gartabex.util.LogHelper;
import com.gartabex.util.StringUtils;

import java.lang.reflect.Type;
import com.gartabex.data.Balance;
import java.util.ArrayList;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

/**
 * A {@link BillingService} that also loads the list of products available
 * for sale, registers completed purchases and caches product translations.
 */
public final class BillingProductManager implements BillingService, AccountListener, AuthListener,
        StoreService.Listener {
    public static final int defaultCode;

    // 2 hours
    private final static int PRODUCT_REFRESH_INTERVAL = 1000 * 60 * 60 * 2;
    /**
     * Request code attached to loads started by refreshProducts, including the replay of a cached
     * catalog; lookup loads from ProductLoadTask use 100 instead.
     */
    final static int PRODUCT_REQUEST_CODE_REFRESH = 101;
    /**
     * Maps a SKU id to its translations, one entry per fetched locale. It is null until
     * loadTranslations runs, which the constructor does only when a user with a current persona
     * exists, and each loadTranslations call replaces it wholesale.
     */
    public ConcurrentHashMap<String, ArrayList<EntitlementTranslation>> translationsBySku;
    /**
     * Guards reads and writes of products. loadProducts assigns a new list instead of clearing the
     * old one, so a list already handed to listeners is not altered by a later load.
     */
    public final Object productsLock = new Object();
    /**
     * Kept free of duplicates by addListener; every iteration and change synchronizes on this list
     * itself.
     */
    public final ArrayList<BillingListener> listeners = new ArrayList<>();
    /**
     * Current catalog; destroy sets it to null, and refreshProducts treats null like an empty
     * list.
     */
    public ArrayList<Product> products = new ArrayList<>();
    public final AnalyticsProvider analyticsWrapper;
    public final UserService userService;
    public final ApiProvider purchaseApi;
    public final StoreService billingClient;
    public final SettingsStore storage;
    public final ExecutorService executor;
    public final TaskExecutor callbackExecutor;
    public final RemoteConfigService remoteConfig;

    static {
        defaultCode = 0;
    }

    /**
     * Creates a billing manager for the given user
     *
     * @param userService    the user session
     * @param billingClient  the billing client used to interface with the store's billing API
     * @param storage        the storage for persistence
     * @param executor       the executor on which to run
     * @param callbackExecutor the executor on which to send callback responses
     */
    public BillingProductManager(final AnalyticsProvider analyticsWrapper,
                                 final UserService userService,
                                 final ApiProvider purchaseApi,
                                 final StoreService billingClient,
                                 final SettingsStore storage,
                                 final ExecutorService executor,
                                 final TaskExecutor callbackExecutor,
                                 final RemoteConfigService remoteConfig) {
        super();
        this.analyticsWrapper = analyticsWrapper;
        this.userService = userService;
        this.purchaseApi = purchaseApi;
        this.executor = executor;
        this.callbackExecutor = callbackExecutor;
        this.storage = storage;
        this.billingClient = billingClient;
        this.remoteConfig = remoteConfig;
        // Registers this manager with the store client as a listener, so store purchase callbacks
        // reach the overrides below.
        this.billingClient.addBillingClientListener(this);

        // Preloads the persisted translations for the current persona; without a user or persona
        // the map stays null until fetchTranslations loads it.
        if (this.userService.getUser() != null && this.userService.getUser().getCurrentPersona() != null) {
            final Persona persona = this.userService.getUser().getCurrentPersona();
            this.loadTranslations(this.storage.getPersonaProductTranslations(persona));
        }
    }

    /**
     * Fetches the backend catalog, keeps the products that can be sold here and notifies every
     * listener with productRequestCode. It blocks on the backend and store queries, and the tasks
     * in this package call it from the executor.
     */
    public final void loadProducts(final String appName, final CountryCode countryCode, final String locale, final int platformId,
            final int productRequestCode, final String filter) {
        Product[] nexPlusProducts = null;
        // A null purchaseApi, appName, countryCode or locale skips the request, so the array stays
        // null and a load failure is reported below; this also guarantees appName is non-null at
        // the equalsIgnoreCase check further down.
        if (this.purchaseApi != null && appName != null && countryCode != null && locale != null) {
            try {
                nexPlusProducts = this.purchaseApi.getProducts(appName, countryCode, locale, platformId, filter);
            } catch (final GartabexAuthorizationException e) {
                e.toString();
                LogHelper.logDebug();
                if (this.userService != null) {
                    this.userService.logout();
                }
                return;
            }
        }
        // With no result, each listener gets a failure carrying this request code, and the current
        // catalog stays as it was.
        if (nexPlusProducts == null) {
            synchronized (this.listeners) {
                // notify listeners
                for (final BillingListener billingListener : this.listeners) {
                    this.callbackExecutor.post(new ProductsLoadingFailedNotifier(billingListener, productRequestCode));
                }
            }
            return;
        }
        final ArrayList<String> skuList = new ArrayList<>();
        final ArrayList<Product> translatedProducts = new ArrayList<>(); /*Intermediary product list*/
        // only consider products with non-null external product IDs
        final boolean consumables = this.remoteConfig.isConsumablesEnabled();
        // add each product from the GartaBex response to the product list if it is supported
        for (final Product product : nexPlusProducts) {
            // Products without an external id are skipped, because the store lookups below are
            // keyed by it.
            if (product != null && product.getExternalProductId() != null) {
                // When remote config disables consumables, CONSUMABLE products are dropped before
                // the inventory check, so they never reach listeners.
                if (!consumables && product.getProductType() == Product.ProductType.CONSUMABLE) {
                    continue;
                }
                translatedProducts.add(product);
                skuList.add(product.getExternalProductId());
            }
        }
        // For "gartabex_mobile" the catalog is kept as returned, with backend prices and no store
        // inventory check.
        if (appName.equalsIgnoreCase("gartabex_mobile")) {
            synchronized (this.productsLock) {
                this.products = new ArrayList<>();
                this.products.addAll(translatedProducts);
            }
        } else {
            // Both product types are queried with the same SKU list; a product counts as available
            // if either query returns its external id.
            final List<String> productsSKUList = this.billingClient.queryInventory(skuList, "inapp");
            final List<String> subscriptionSKUList = this.billingClient.queryInventory(skuList, "subs");

            synchronized (this.productsLock) {
                this.products = new ArrayList<>();
                for (final Product product : translatedProducts) {
                    // Keeps a product only when its store equals the client's store id, ignoring
                    // case, and the store knows its SKU. Example: SKUs a and b are sent, the subs
                    // query returns only a and the inapp query returns nothing, so only a is kept
                    // and priced.
                    if (product.getStore().equalsIgnoreCase(this.billingClient.getStoreId()) && (subscriptionSKUList.contains(product.getExternalProductId()) || productsSKUList.contains(product.getExternalProductId()))) {
                        // Display price and price micros come from the store client, replacing the
                        // backend values for kept products.
                        product.setDisplayPrice(this.billingClient.getPrice(product.getExternalProductId()));
                        product.setPriceMicros(this.billingClient.getPriceMicros(product.getExternalProductId()));
                        this.products.add(product);
                    }
                }
            }
        }

        // Reads products outside the lock and passes the list reference itself, not a copy, to
        // every notifier.
        this.notifyProductsLoaded(this.products, productRequestCode);
    }

    /**
     * Scans every entitlement of every loaded product and returns the first product in catalog
     * order whose entitlement code equals code, ignoring case; returns null when none matches.
     * Example: product A has GOLD and product B has gold, so code Gold gives A.
     */
    public final Product findProductByEntitlementCode(final String code) {
        final Product selectedProduct;
        final ArrayList<Product> foundProducts = new ArrayList<>();
        LogHelper.logDebug();
        synchronized (this.productsLock) {
            for (final Product product : this.products) {
                for (final ProductImpl.ProductEntitlement productEntitlement : product.getProductEntitlements()) {
                    productEntitlement.getCode();
                    LogHelper.logDebug();
                    if (productEntitlement.getCode().equalsIgnoreCase(code)) {
                        foundProducts.add(product);
                    }
                }
            }
            if (foundProducts.isEmpty()) {
                selectedProduct = null;
            } else {
                selectedProduct = foundProducts.get(0);
            }
        }
        return selectedProduct;
    }

    /**
     * Posts the given error code to each listener through PurchaseFailureNotifier.
     */
    public final void notifyPurchaseFailed(final int errorCode) {
        synchronized (this.listeners) {
            // notify listeners
            for (final BillingListener billingListener : this.listeners) {
                this.callbackExecutor.post(new PurchaseFailureNotifier(billingListener, errorCode));
            }
        }
    }

    /**
     * Duplicates are ignored through contains, which relies on the listener's equals.
     */
    public final void addListener(final BillingListener billingListener) {
        synchronized (this.listeners) {
            if (!this.listeners.contains(billingListener)) {
                this.listeners.add(billingListener);
            }
        }
    }

    public final void removeListener(final BillingListener billingListener) {
        synchronized (this.listeners) {
            this.listeners.remove(billingListener);
        }
    }

    /**
     * A screen of the older store listener hears the same callbacks, and free sticker packs.
     */
    public final void addListener(final StoreListener storeListener) {
        // Wraps the store listener in a StoreListenerAdapter so it sits in the same list and
        // receives the same BillingListener callbacks.
        addListener(new StoreListenerAdapter(storeListener));
    }

    public final void removeListener(final StoreListener storeListener) {
        // Builds a fresh adapter for the removal, and ArrayList.remove matches by equals, so the
        // earlier adapter is found only if the adapter's equals compares the wrapped listener.
        removeListener(new StoreListenerAdapter(storeListener));
    }

    /**
     * When the catalog is empty, loads it on the executor and then looks the product up; otherwise
     * posts the lookup straight to callbackExecutor. In both cases callback.onResult runs on the
     * callback executor and may receive null. prodDisplayType is used as the platform id and
     * productIdentifier as the filter.
     */
    public final void findProductAsync(final String packageName, final String entitlementCode, final String appName,
            final CountryCode countryCode, final String acceptedLanguage, final int prodDisplayType,
            final String productIdentifier, final BillingService.LookupCallback callback) {
        if (this.products.isEmpty()) {
            this.executor.execute(new ProductLoadTask(this, appName, countryCode, acceptedLanguage, prodDisplayType,
                    productIdentifier, callback, packageName, entitlementCode));
        } else {
            this.callbackExecutor.post(new Runnable() {
                @Override
                public void run() {
                    final Product lookedUpProduct = BillingProductManager.this.findProductByEntitlementCode(entitlementCode);
                    callback.onResult(lookedUpProduct);
                }
            });
        }
    }

    @Override
    public final void onPurchaseVerified(final String productId, final String purchaseReceiptJson, final String signature,
            final String productType, final String transactionID) {
        // Once the executor is shut down, a verified purchase is dropped with no registration and
        // no listener callback.
        if (!this.executor.isShutdown()) {
            this.executor.execute(
                    new PurchaseRegistrationTask(this, productId, purchaseReceiptJson, signature, productType, transactionID));
        }
    }

    /**
     * Posts one ProductsLoadedNotifier per listener, and every listener receives the same list
     * instance.
     */
    public final void notifyProductsLoaded(final List<Product> onSaleProducts, final int productRequestCode) {
        synchronized (this.listeners) {
            for (final BillingListener billingListener : this.listeners) {
                this.callbackExecutor.post(new ProductsLoadedNotifier(billingListener, onSaleProducts, productRequestCode));
            }
        }
    }

    /**
     * Reuses the cached catalog if it is fresh and otherwise reloads it on the executor; either
     * way listeners hear back with request code 101.
     */
    public final void refreshProducts(final String appName, final CountryCode countryCode, final String locale,
            final int platformId, final String filter) {
        synchronized (this.productsLock) {
            final long productsLoadedTimestamp = this.storage.getProductsLoadedTimestamp();
            LogHelper.logDebug();
            System.currentTimeMillis();
            LogHelper.logDebug();
            final long productAge = System.currentTimeMillis() - productsLoadedTimestamp;
            LogHelper.logDebug();
            // Reloads when there is no catalog, no stored load time, or the age is at least
            // PRODUCT_REFRESH_INTERVAL (7,200,000 ms). Example: stored time 1,000 and now
            // 7,201,000 give an age of 7,200,000, which triggers a reload, while at 7,200,999 the
            // age is 7,199,999 and the cached list is sent again.
            if (this.products == null || this.products.isEmpty() || productsLoadedTimestamp == 0
                    || System.currentTimeMillis() - productsLoadedTimestamp >= BillingProductManager.PRODUCT_REFRESH_INTERVAL) {
                this.executor.execute(new ProductsRefreshTask(this, appName, countryCode, locale, platformId, filter));
            } else {
                this.notifyProductsLoaded(this.products, BillingProductManager.PRODUCT_REQUEST_CODE_REFRESH);
            }
        }
    }

    @Override
    public final void destroy() {
        synchronized (this.listeners) {
            this.listeners.clear();
        }
        synchronized (this.productsLock) {
            this.products = null;
        }
    }

    /**
     * Parses cached JSON into a fresh concurrent map, and null or empty input yields an empty map;
     * getTranslation uses the empty branch to reset the cache.
     */
    public final void loadTranslations(final String translations) {
        if (translations != null && translations.length() > 0) {
            // The TypeToken subclass keeps the generic map type, so Gson builds lists of
            // EntitlementTranslation rather than untyped maps.
            final TranslationMapType translationMapType = new TranslationMapType();
            final Type type = translationMapType.getType();
            final Gson gson = new Gson();

            final Map<String, ArrayList<EntitlementTranslation>> translationMap
                    = gson.fromJson(translations, type);
            this.translationsBySku = new ConcurrentHashMap<>(translationMap);
        } else {
            this.translationsBySku = new ConcurrentHashMap<>();
        }
    }

    /**
     * Finds the SKUs among entitlements that lack a translation for locale, then on the executor
     * requests them in one call, merges the answers into the cache, saves it for the current
     * persona and notifies listeners. A signed-in user with a persona is needed when the cache is
     * still null and whenever new translations are saved.
     */
    public final synchronized void fetchTranslations(final List<Entitlement> entitlements, final String locale) {
        if (this.translationsBySku == null) {
            final Persona persona = this.userService.getUser().getCurrentPersona();
            final String translations = this.storage.getPersonaProductTranslations(persona);
            this.loadTranslations(translations);
        }
        // This synchronized list is shared with the background task, which locks it while reading.
        final List<String> productToFetch = Collections.synchronizedList(new ArrayList<String>());
        synchronized (this.translationsBySku) {
            for (final Entitlement entitlement : entitlements) {
                // A SKU is fetched unless a translation for this locale is already cached.
                final ArrayList<EntitlementTranslation> translations
                        = this.translationsBySku.get(entitlement.getSkuId());
                boolean translationFound = false;
                if (translations != null) {
                    for (final EntitlementTranslation translation : translations) {
                        // Locale matching ignores case, so en-US and en-us count as the same
                        // cached translation.
                        if (translation.getLocale().equalsIgnoreCase(locale)) {
                            translationFound = true;
                            break;
                        }
                    }
                }
                if (!translationFound) {
                    productToFetch.add(entitlement.getSkuId());
                }
            }
        }

        this.executor.execute(new Runnable() {

            @Override
            public void run() {
                synchronized (productToFetch) {
                    final Response response;

                    // An empty list skips the request, but listeners are still notified below.
                    if (!productToFetch.isEmpty()) {
                        final StringBuilder productIdBuilder = new StringBuilder();
                        int skuNumber = 0;
                        for (final String productId : productToFetch) {
                            // Joins the SKUs with commas and leaves no trailing comma; for s1, s2
                            // and s3 the request parameter is s1,s2,s3.
                            if (skuNumber == productToFetch.size() - 1) {
                                productIdBuilder.append(productId);
                            } else {
                                productIdBuilder.append(productId);
                                productIdBuilder.append(",");
                            }
                            skuNumber = skuNumber + 1;
                        }

                        try {
                            response = BillingProductManager.this.purchaseApi.getProductTranslation(
                                    productIdBuilder.toString(), locale);
                        } catch (final GartabexAuthorizationException authorizationException) {
                            authorizationException.printStackTrace();
                            BillingProductManager.this.userService.logout();
                            return;
                        }

                        // Each returned translation is appended under this locale to its SKU's
                        // list, or starts a new list, and put stores that list back in the map.
                        if (response.getResponseBody() != null
                                && ((ProductTranslationResponse.ProductTranslate[]) response.getResponseBody()).length > 0) {
                            for (final ProductTranslationResponse.ProductTranslate productTranslation
                                    : ((ProductTranslationResponse.ProductTranslate[]) response.getResponseBody())) {
                                final ArrayList<EntitlementTranslation> translationList;
                                if (BillingProductManager.this.translationsBySku.containsKey(
                                        productTranslation.getSkuId())) {
                                    translationList = BillingProductManager.this.translationsBySku.get(
                                            productTranslation.getSkuId());
                                } else {
                                    translationList = new ArrayList<>();
                                }
                                translationList.add(new EntitlementTranslation(locale,
                                        productTranslation.getSkuName(),
                                        productTranslation.getSkuDescription()));
                                BillingProductManager.this.translationsBySku.put(productTranslation.getSkuId(),
                                        translationList);
                            }
                            // Serializing the whole map can throw ConcurrentModificationException
                            // if another thread changes a list meanwhile; the catch then skips
                            // saving, so the update stays only in memory.
                            synchronized (BillingProductManager.this.translationsBySku) {
                                try {
                                    final Gson gson = new Gson();
                                    BillingProductManager.this.storage.setPersonaProductTranslations(
                                            BillingProductManager.this.userService.getUser().getCurrentPersona(),
                                            gson.toJson(BillingProductManager.this.translationsBySku));
                                } catch (ConcurrentModificationException e) {
                                    e.toString();
                                    LogHelper.logDebug();
                                }
                            }
                        }
                    }

                    // Listeners are told translations arrived even when nothing was requested or
                    // the response was empty.
                    synchronized (BillingProductManager.this.listeners) {
                        // notify listeners
                        for (final BillingListener billingListener : BillingProductManager.this.listeners) {
                            BillingProductManager.this.callbackExecutor
                                    .post(new TranslationReceivedNotifier(billingListener));
                        }
                    }
                }
            }
        });
    }

    /**
     * Returns the translation whose locale equals locale, ignoring case, else the SKU's first
     * cached one, else null. Example: cached en then de, asked for fr, returns en. A null entry or
     * null locale met before a match wipes the whole cache, saves the empty map for the persona
     * and returns null.
     */
    public final synchronized EntitlementTranslation getTranslation(final Entitlement entitlement,
                                                                    final String locale) {
        final String sku = entitlement.getSkuId();
        if (this.translationsBySku != null && this.translationsBySku.containsKey(sku)) {
            final ArrayList<EntitlementTranslation> translationList = this.translationsBySku.get(sku);
            for (final EntitlementTranslation entitlementTranslation : translationList) {
                if (entitlementTranslation != null && entitlementTranslation.getLocale() != null) {
                    if (entitlementTranslation.getLocale().equalsIgnoreCase(locale)) {
                        return entitlementTranslation;
                    }
                } else {
                    // a broken cache entry resets the stored translations
                    this.loadTranslations("");
                    final Gson gson = new Gson();
                    this.storage.setPersonaProductTranslations(this.userService.getUser().getCurrentPersona(),
                            gson.toJson(this.translationsBySku));
                    return null;
                }
            }

            if (!translationList.isEmpty() && translationList.get(0) != null) {
                return translationList.get(0);
            }
        }
        return null;
    }

    /**
     * Matches on getProductId, not the external store id; a null or empty id returns null without
     * taking the lock.
     */
    public final Product getProductById(final String productId) {
        if (StringUtils.isEmpty(productId)) {
            return null;
        }
        synchronized (this.productsLock) {
            for (final Product product : this.products) {
                if (productId.equals(product.getProductId())) {
                    return product;
                }
            }
            return null;
        }
    }

    /**
     * Account and auth events other than onFetchUserFailed need no action in this manager.
     */
    @Override
    public final void onLoginSuccess(User user) {
    }

    @Override
    public final void onLoginFailed(final int errorType, final int errorCode) {
    }

    @Override
    public final void onLoggedOut(final User user, final int statusCode) {
    }

    @Override
    public final void onLogoutFailed(final int errorType, final int statusCode) {
    }

    @Override
    public final void onFetchUserCompleted(final String message) {
    }

    @Override
    public final void onFetchUserFailed(final String message) {
        // A failed user fetch is reported to every listener as an entitlement update failure.
        synchronized (this.listeners) {
            for (final BillingListener billingListener : this.listeners) {
                this.callbackExecutor.post(new EntitlementUpdateFailedNotifier(billingListener));
            }
        }
    }

    @Override
    public final void onUserDeviceUpdateFailed(final int statusCode) {
    }

    @Override
    public final void onUserDeviceUpdateComplete() {
    }

    @Override
    public final void onDeviceDeregistered() {
    }

	@Override
    public final void onUserBalanceUpdated() {
    }

    @Override
    public final void onLedgerUpdated(List<EarningLedgerResponse.BalanceLedger> balanceLedgerList) {
    }

    @Override
    public final void onAvatarUploadSuccess(final Object avatarUrl) {
    }

	@Override
	public final void onAvatarUploadFailed(final int statusCode, final Object reason) {
	}

    @Override
    public final void onMatchableDeleted() {
    }

    @Override
    public final void onErrorDeletingMatchable() {
    }

    @Override
    public final void onAuthenticationUpdated(final AuthState authState) {
    }

    /**
     * Starts the store purchase on the executor as an in-app product, identified by its external
     * id and tied to the user id. With no signed-in user nothing is bought and no listener is
     * called.
     */
    public final <ResultHandler> void makeInAppPurchase(final ResultHandler activity, final Product productId) {
        this.executor.execute(new Runnable() {
            @Override
            public void run() {
                final User user = BillingProductManager.this.userService.getUser();
                if (user != null) {
                    BillingProductManager.this.billingClient.makePurchase(activity, productId.getExternalProductId(), "inapp", user.getUserId());
                }
            }
        });
    }

    /**
     * A consumable is bought as an in-app product; the purchase result comes back through the
     * billing listeners, whatever the request code.
     */
    public final <ResultHandler> void makeConsumablePurchase(final ResultHandler activity, final Product product, final int requestCode) {
        makeInAppPurchase(activity, product);
    }

    /**
     * The loaded products that add to the given balance.
     */
    public final List<Product> getProductsByBalanceType(final Balance.BalanceType balanceType) {
        // Each product is added at most once, on its first feature with a matching balance type,
        // and products with null features are skipped. balanceType must be non-null because equals
        // is called on it.
        final List<Product> result = new ArrayList<>();
        synchronized (this.productsLock) {
            for (Product product : this.products) {
                if (product.getProductFeatures() != null) {
                    for (ProductImpl.ProductFeature feature : product.getProductFeatures()) {
                        if (balanceType.equals(feature.getBalanceType())) {
                            result.add(product);
                            break;
                        }
                    }
                }
            }
        }
        return result;
    }

    public final <ResultHandler> void purchaseOneTime(final ResultHandler activity, final Product product) {
        makeInAppPurchase(activity, product);
    }

    public final <ResultHandler> void purchaseRecurring(final ResultHandler activity, final Product product) {
        makeSubscriptionPurchase(activity, product);
    }

    /**
     * Works like makeInAppPurchase but sends the subs type to the store client.
     */
    public final <ResultHandler> void makeSubscriptionPurchase(final ResultHandler activity, final Product productId) {
        this.executor.execute(new Runnable() {
            @Override
            public void run() {
                final User user = BillingProductManager.this.userService.getUser();
                Objects.toString(user);
                LogHelper.logDebug();
                if (user != null) {
                    BillingProductManager.this.billingClient.makePurchase(activity, productId.getExternalProductId(),
                            "subs", user.getUserId());
                }
            }
        });
    }

    /**
     * Error 1002 is tracked as a purchase cancel without the code, and any other code is tracked
     * as a failure with errorCode added. Listeners get the code in both cases.
     */
    @Override
    public final void onPurchaseFailed(final int errorCode, final String message, final String productId) {
        final HashMap<String, String> map = new HashMap<>();
        if (productId != null) {
            map.put("skuid", productId);
        }
        if (message != null) {
            map.put("reason", message);
        }
        if (errorCode == 1002) {
            final AnalyticsProvider npAnalyticsWrapper = this.analyticsWrapper;
            // The provider must be a SessionHolder whose callback is an NPAnalyticsWrapperImpl, or
            // the casts throw ClassCastException.
            if (npAnalyticsWrapper != null) {
                ((NPAnalyticsWrapperImpl) ((SessionHolder) npAnalyticsWrapper).callback).trackEvent("skuPurchaseCancel", map);
            }
        }
        else {
            map.put("errorCode", String.valueOf(errorCode));
            final AnalyticsProvider npAnalyticsWrapper2 = this.analyticsWrapper;
            if (npAnalyticsWrapper2 != null) {
                ((NPAnalyticsWrapperImpl) ((SessionHolder) npAnalyticsWrapper2).callback).trackEvent("skuPurchaseFailure", map);
            }
        }
        this.notifyPurchaseFailed(errorCode);
    }
}
