package app.core.mobile.purchase;

import com.gartabex.billing.Order;
import com.gartabex.billing.StoreListener;
import com.gartabex.network.responses.StickersResponse;

/**
 * The sticker store list's purchase listener: the store listener's callbacks with the purchase
 * flow's further steps; a free pack not granted is a failed purchase.
 */
public interface PurchaseListener extends StoreListener {

    void onRestoreComplete();

    void onPurchaseCancelled();

    void onDialogDismissed();

    void onPurchaseUpdate(int resultCode);

    void onPurchaseProgress(int completed, int total);

    @Override
    default void onProductsLoadingFailed(int errorCode, int extra) {
        onPurchaseUpdate(errorCode);
    }

    @Override
    default void onEntitlementUpdateFailed(int extra) {
        onPurchaseUpdate(extra);
    }

    @Override
    default void onTranslationReceived() {
    }

    @Override
    default void onPurchaseFreeStickerFailed(StickersResponse.StickerEntitlement stickerGroup) {
        onPurchaseFailed(-1, (Order) null, 0);
    }
}
