package shared.core.billing;

import com.gartabex.billing.Order;
import com.gartabex.billing.Product;
import com.gartabex.billing.StoreListener;
import com.gartabex.network.responses.StickersResponse;

import java.util.List;

/**
 * The My Stickers screen's billing listener: the store listener's product loads and purchase
 * outcomes reach it under the names the screen gives them.
 */
public interface BillingListener extends StoreListener {

    void onStickerPurchased(List<Product> products, int responseCode);

    void onStickerPurchaseSuccessful(Order result, int responseCode);

    void onStickerPurchaseFailed(int responseCode, Order result, int requestType);

    @Override
    default void onProductsLoaded(List<Product> products, int extra) {
        onStickerPurchased(products, extra);
    }

    @Override
    default void onProductsLoadingFailed(int errorCode, int extra) {
    }

    @Override
    default void onPurchaseSuccess(Order purchase, int extra) {
        onStickerPurchaseSuccessful(purchase, extra);
    }

    @Override
    default void onPurchaseFailed(int error, Order purchase, int origin) {
        onStickerPurchaseFailed(error, purchase, origin);
    }

    @Override
    default void onEntitlementUpdateFailed(int extra) {
    }

    @Override
    default void onTranslationReceived() {
    }

    @Override
    default void onPurchaseFreeStickerFailed(StickersResponse.StickerEntitlement stickerGroup) {
    }

    @Override
    default void onPurchaseFreeStickerSuccess(StickersResponse.StickerEntitlement stickerGroup) {
    }
}
