package app.core.billing;

import com.gartabex.billing.Order;
import com.gartabex.network.responses.StickersResponse;

/**
 * The sticker store screen's billing listener, registered with the app's billing manager: the
 * manager's callbacks reach it under the names the screen gives them.
 */
public interface BillingListener extends com.gartabex.billing.BillingListener {

    void onItemPurchased(int index, Order item, int error);

    void onBillingResult(int oldPosition, int newPosition);

    void onBillingError(int position);

    void onStickerPurchased(StickersResponse.StickerEntitlement stickerEntitlement);

    void onBillingUpdated();

    void onItemConsumed(Order feature, int errorCode);

    @Override
    default void onProductsLoadingFailed(int errorCode, int requestCode) {
        onBillingError(errorCode);
    }

    @Override
    default void onPurchaseSuccess(String productId) {
        onBillingUpdated();
    }

    @Override
    default void onPurchaseFailed(int errorCode) {
        onBillingError(errorCode);
    }

    @Override
    default void onEntitlementUpdateFailed(int errorCode) {
        onBillingError(errorCode);
    }

    @Override
    default void onTranslationReceived() {
        onBillingUpdated();
    }
}
