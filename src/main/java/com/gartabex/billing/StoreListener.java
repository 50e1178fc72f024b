package com.gartabex.billing;

import com.gartabex.network.responses.StickersResponse;

import java.util.List;

/**
 * The older store listener: product loads, purchases, entitlement updates and free stickers.
 */
public interface StoreListener {

    void onProductsLoaded(List<Product> products, int extra);

    void onProductsLoadingFailed(int errorCode, int extra);

    void onPurchaseSuccess(Order purchase, int extra);

    void onPurchaseFailed(int error, Order purchase, int origin);

    void onEntitlementUpdateFailed(int extra);

    void onTranslationReceived();

    void onPurchaseFreeStickerFailed(StickersResponse.StickerEntitlement stickerGroup);

    void onPurchaseFreeStickerSuccess(StickersResponse.StickerEntitlement stickerGroup);
}
