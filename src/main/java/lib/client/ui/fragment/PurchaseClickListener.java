package lib.client.ui.fragment;

import android.view.View;

import com.gartabex.android.fragment.DownloadStickerFragment;
import com.gartabex.billing.impl.BillingProductManager;

import java.math.BigDecimal;

import app.core.billing.impl.FreeStickerTask;

/**
 * The Free Download or Buy button of a pack the user does not own: a free pack is taken from the
 * backend, a paid one bought through the store (its outcome reaches the screen's callbacks).
 */
public final class PurchaseClickListener implements View.OnClickListener {

    private final DownloadStickerFragment fragment;

    public PurchaseClickListener(DownloadStickerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        BillingProductManager billingManager = (BillingProductManager) fragment.appComponent.getBillingService();
        if (fragment.product.getDisplayPriceAsBigDecimal().compareTo(BigDecimal.ZERO) == 0) {
            if (!billingManager.executor.isShutdown()) {
                billingManager.executor.execute(new FreeStickerTask(billingManager, fragment.stickerGroup));
            }
        } else {
            billingManager.makeInAppPurchase(fragment.getActivity(), fragment.product);
        }
        fragment.showProgressDialog("");
    }
}
