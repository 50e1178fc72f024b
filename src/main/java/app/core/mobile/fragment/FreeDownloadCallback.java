package app.core.mobile.fragment;

import android.view.View;

import com.gartabex.android.fragment.StickerStoreFragment;

import app.ads4.KeyboardUtils;
import callbacks.StickerDownloadListener;

/**
 * A free pack taken's sticker downloads have ended: its row's progress bar goes and the rows are shown
 * again.
 */
public final class FreeDownloadCallback implements StickerDownloadListener {

    private final StickerStoreFragment fragment;

    public FreeDownloadCallback(StickerStoreFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDownloadsComplete() {
        KeyboardUtils.setVisibility(fragment.progressBar, View.GONE);
        if (StickerStoreFragment.getAdapter(fragment) != null) {
            StickerStoreFragment.getAdapter(fragment).notifyDataSetChanged();
        }
    }
}
