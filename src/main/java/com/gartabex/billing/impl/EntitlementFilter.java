package com.gartabex.billing.impl;

import app.api.ApiProvider;
import app.core.ClientSessionManager;
import app.media.ImageCache;
import app.billing.StickerStoreManager;
import app.services.TaskExecutor;
import app.settings.SettingsStore;

import com.gartabex.android.analytics.NPAnalyticsWrapperImpl;
import com.gartabex.billing.Product;
import com.gartabex.data.MyStickerDetails;
import com.gartabex.data.Entitlement;
import com.gartabex.network.responses.StickersResponse;
import com.gartabex.user.UserService;

import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

/**
 * Knows the sticker packs (bundled with the app) and keeps their entitlements and products out of
 * the credit and plan lists: those are sold in the sticker store.
 */
public class EntitlementFilter implements StickerStoreManager {

    /**
     * Hears that the sticker packs were (re)loaded.
     */
    public interface StickerStoreListener {
        void onEntitlementsLoaded(StickersResponse.StickersEntitlement stickersEntitlement);
    }

    public final UserService userService;
    public final SettingsStore storage;
    /**
     * Where the owned packs' order and visibility are kept.
     */
    public final SettingsStore stickerStorage;
    public final ApiProvider api;
    public final ExecutorService executor;
    public final TaskExecutor taskExecutor;
    /**
     * The image cache the pack images are stored in.
     */
    public final Object imageCache;
    public StickerStoreListener listener;
    public StickersResponse.StickersEntitlement stickersEntitlement;

    public EntitlementFilter(UserService userService, SettingsStore storage, ApiProvider api, ExecutorService executor,
                             TaskExecutor taskExecutor, Object imageCache) {
        this.userService = userService;
        this.storage = storage;
        this.stickerStorage = storage;
        this.api = api;
        this.executor = executor;
        this.taskExecutor = taskExecutor;
        this.imageCache = imageCache;
    }

    /**
     * Reloads the sticker packs on the executor and tells the listener on the main thread.
     */
    public void refresh() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final StickersResponse.StickersEntitlement loaded = storage.loadStickersEntitlement();
                stickersEntitlement = loaded;
                taskExecutor.post(new Runnable() {
                    @Override
                    public void run() {
                        StickerStoreListener current = listener;
                        if (current != null) {
                            current.onEntitlementsLoaded(loaded);
                        }
                    }
                });
            }
        });
    }

    private StickersResponse.StickersEntitlement packs() {
        if (stickersEntitlement == null) {
            stickersEntitlement = storage.loadStickersEntitlement();
        }
        return stickersEntitlement;
    }

    private boolean isStickerCode(String code) {
        StickersResponse.StickersEntitlement current = packs();
        if (code == null || current == null || current.getStickerEntitlements() == null) {
            return false;
        }
        for (StickersResponse.StickerEntitlement pack : current.getStickerEntitlements()) {
            if (code.equalsIgnoreCase(pack.getCode())) {
                return true;
            }
        }
        return false;
    }

    public boolean isStickerEntitlement(Entitlement entitlement) {
        return entitlement != null && isStickerCode(entitlement.getCode());
    }

    public boolean isEntitlementFiltered(Entitlement entitlement) {
        return isStickerEntitlement(entitlement);
    }

    /**
     * A product is filtered when it grants a sticker pack.
     */
    public boolean isProductFiltered(Product product) {
        if (product == null || product.getProductEntitlements() == null) {
            return false;
        }
        for (ProductImpl.ProductEntitlement entitlement : product.getProductEntitlements()) {
            if (isStickerCode(entitlement.getCode())) {
                return true;
            }
        }
        return false;
    }

    public boolean isProductHidden(Product product) {
        return isProductFiltered(product);
    }

    /**
     * The owned packs' order and visibility by pack id, as the sticker store saved them (empty
     * before the first save).
     */
    public ConcurrentHashMap<String, ArrayList<MyStickerDetails>> getMyStickerDetailsMap() {
        String json = stickerStorage.getMyStickerDetails();
        ConcurrentHashMap<String, ArrayList<MyStickerDetails>> details = new ConcurrentHashMap<>();
        if (json != null && json.length() > 0) {
            Map<String, ArrayList<MyStickerDetails>> saved = new Gson().fromJson(json, new StickerMapTypeToken().type);
            details.putAll(saved);
        }
        return details;
    }

    /**
     * Keeps the owned packs' order and visibility, which the sticker tray follows.
     */
    public void saveMyStickerDetailsMap(Map<String, ArrayList<MyStickerDetails>> details) {
        stickerStorage.setMyStickerDetails(new Gson().toJson(details, new StickerMapTypeToken().type));
    }

    /**
     * Whether every sticker of the pack is on the device, in the sticker directory's folder named
     * by the pack id.
     */
    public boolean isDownloaded(StickersResponse.StickerEntitlement entitlement) {
        StickersResponse.StickerInformation information = entitlement.getStickerAsset().getStickerInformation();
        String[] saved = new File(((ImageCache) imageCache).stickerDirectory, information.getPackId()).list();
        return saved != null && information.getStickerUrls() != null && saved.length >= information.getStickerUrls().length;
    }

    /**
     * One sticker pack analytics event: its name and attributes.
     */
    public static final class Event extends HashMap<String, String> {
        public final String eventType;

        Event(String eventType) {
            this.eventType = eventType;
        }
    }

    public Event createEvent(String packId, String brandId, String eventType, String userId, String eventDate, String dateOfBirth,
                             String gender, String osModel, String osVersion, double latitude, double longitude, String dialColor,
                             String dialForeground, String price, String currency, String billingType) {
        Event event = new Event(eventType);
        event.put("packid", packId);
        event.put("brandid", brandId);
        event.put("userid", userId);
        event.put("eventdate", eventDate);
        event.put("dob", dateOfBirth);
        event.put("gender", gender);
        event.put("osmodel", osModel);
        event.put("osversion", osVersion);
        event.put("latitude", String.valueOf(latitude));
        event.put("longitude", String.valueOf(longitude));
        event.put("dialcolor", dialColor);
        event.put("dialforeground", dialForeground);
        event.put("price", price);
        event.put("currency", currency);
        event.put("billingtype", billingType);
        return event;
    }

    /**
     * Sends the event through the app's analytics.
     */
    public void record(Event event) {
        if (ClientSessionManager.sharedState != null && ClientSessionManager.sharedState.callback != null) {
            ((NPAnalyticsWrapperImpl) ClientSessionManager.sharedState.callback).trackEvent(event.eventType, event);
        }
    }

    /**
     * The hub's teardown: the store screen's listener is let go.
     */
    @Override
    public void destroy() {
        listener = null;
    }
}
