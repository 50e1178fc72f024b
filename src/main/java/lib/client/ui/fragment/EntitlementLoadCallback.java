package lib.client.ui.fragment;

import com.gartabex.android.fragment.DownloadStickerFragment;
import com.gartabex.network.responses.StickersResponse;

import callbacks.StickerDownloadListener;

/**
 * A granted (or owned) pack's sticker downloads have ended: the screen shows its download status.
 */
public final class EntitlementLoadCallback implements StickerDownloadListener {

    private final DownloadStickerFragment fragment;
    public final StickersResponse.StickerEntitlement stickerGroup;

    public EntitlementLoadCallback(DownloadStickerFragment fragment, StickersResponse.StickerEntitlement stickerGroup) {
        this.fragment = fragment;
        this.stickerGroup = stickerGroup;
    }

    @Override
    public void onDownloadsComplete() {
        fragment.checkDownloadStatus();
    }
}
