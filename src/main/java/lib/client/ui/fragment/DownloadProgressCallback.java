package lib.client.ui.fragment;

import com.gartabex.android.fragment.DownloadStickerFragment;

import callbacks.StickerDownloadListener;

/**
 * A bought pack's sticker downloads have ended: the screen shows its download status.
 */
public final class DownloadProgressCallback implements StickerDownloadListener {

    private final DownloadStickerFragment fragment;

    public DownloadProgressCallback(DownloadStickerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDownloadsComplete() {
        fragment.checkDownloadStatus();
    }
}
