package app.core.billing;

import android.widget.Button;
import android.widget.ProgressBar;

import com.gartabex.network.responses.StickersResponse;

/**
 * What a sticker store row asks of its screen: to buy (or take for free) its pack, showing the
 * download in the row's progress bar.
 */
public interface StickerListener {

    void startPurchase(StickersResponse.StickerEntitlement stickerEntitlement, ProgressBar progressBar, Button purchaseButton);
}
