package app.core.billing.impl;

import com.gartabex.billing.BillingListener;
import com.gartabex.billing.Product;
import com.gartabex.billing.impl.BillingProductManager;
import com.gartabex.billing.impl.StoreListenerAdapter;
import com.gartabex.data.User;
import com.gartabex.exceptions.GartabexAuthorizationException;
import com.gartabex.network.responses.StickersResponse;

/**
 * Takes a free sticker pack: the backend registers its product for the user at no price (the
 * backend grants only a product that is free), the user is fetched again with the new
 * entitlement, and the sticker screens hear the outcome. Queued on the billing manager's executor.
 */
public final class FreeStickerTask implements Runnable {

    public final BillingProductManager billingManager;
    public final StickersResponse.StickerEntitlement stickerEntitlement;

    public FreeStickerTask(BillingProductManager billingManager, StickersResponse.StickerEntitlement stickerEntitlement) {
        this.billingManager = billingManager;
        this.stickerEntitlement = stickerEntitlement;
    }

    @Override
    public void run() {
        final User user = billingManager.userService.getUser();
        final Product product = billingManager.findProductByEntitlementCode(stickerEntitlement.getCode());
        boolean registered = false;
        if (user != null && product != null) {
            try {
                registered = billingManager.purchaseApi.registerPurchase(user.getUserId(), "0", "free", product.getExternalProductId());
            } catch (GartabexAuthorizationException authorizationException) {
                billingManager.userService.logout();
            }
        }
        if (registered) {
            billingManager.userService.fetchUserNow(null);
        }
        final boolean granted = registered;
        synchronized (billingManager.listeners) {
            for (final BillingListener billingListener : billingManager.listeners) {
                if (billingListener instanceof StoreListenerAdapter) {
                    billingManager.callbackExecutor.post(new Runnable() {
                        @Override
                        public void run() {
                            if (granted) {
                                ((StoreListenerAdapter) billingListener).storeListener.onPurchaseFreeStickerSuccess(stickerEntitlement);
                            } else {
                                ((StoreListenerAdapter) billingListener).storeListener.onPurchaseFreeStickerFailed(stickerEntitlement);
                            }
                        }
                    });
                }
            }
        }
    }
}
