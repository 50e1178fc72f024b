package lib.client.billing;

import com.gartabex.billing.Order;
import com.gartabex.billing.StoreListener;
import com.gartabex.network.responses.StickersResponse;

/**
 * The sticker pack screen's billing callbacks: the store listener's outcomes reach it under the
 * names the screen gives them; a free pack granted arrives as its entitlement.
 */
public interface StickerCallbacks extends StoreListener {

    void onInventoryRefreshed();

    void onStatus(int code);

    void onProgress(int current, int total);

    void onPurchaseError(int errorCode, Order purchase, int requestCode);

    void onEntitlementReceived(StickersResponse.StickerEntitlement stickerGroup);

    @Override
    default void onProductsLoadingFailed(int errorCode, int extra) {
        onStatus(errorCode);
    }

    @Override
    default void onPurchaseFailed(int error, Order purchase, int origin) {
        onPurchaseError(error, purchase, origin);
    }

    @Override
    default void onEntitlementUpdateFailed(int extra) {
        onStatus(extra);
    }

    @Override
    default void onTranslationReceived() {
        onInventoryRefreshed();
    }

    @Override
    default void onPurchaseFreeStickerFailed(StickersResponse.StickerEntitlement stickerGroup) {
        onPurchaseError(-1, null, 0);
    }

    @Override
    default void onPurchaseFreeStickerSuccess(StickersResponse.StickerEntitlement stickerGroup) {
        onEntitlementReceived(stickerGroup);
    }
}
