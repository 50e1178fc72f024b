package shared.core.ui.listener;

import android.widget.Button;
import android.widget.ProgressBar;

import com.gartabex.network.responses.StickersResponse;

/**
 * What the My Stickers list and its rows tell their screen: a pack picked, turned on or off, moved,
 * or its stickers wanted on the device.
 */
public interface StickerStoreInterface {

    void onStickerBought(int newcoinBalance);

    void onAddStickerPosition(int fromPosition, int toPosition);

    void onStickersChanged();

    void onStickerSelected(StickersResponse.StickerEntitlement entitlement);

    void loadAnimatedStickerBmp(StickersResponse.StickerEntitlement stickerEntitlement, ProgressBar progressBar, Button downloadButton);

    void onAddUserGesture();

    void onReOrderComplete();
}
