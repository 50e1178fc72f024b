package shared.core.ui.fragment;

import com.gartabex.android.fragment.MyStickersFragment;

import callbacks.StickerDownloadListener;

/**
 * A pack's sticker downloads asked for from My Stickers have ended: its row is shown again.
 */
public final class AnimatedStickerLoadListener implements StickerDownloadListener {

    private final MyStickersFragment fragment;

    public AnimatedStickerLoadListener(MyStickersFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDownloadsComplete() {
        if (MyStickersFragment.getAdapter(fragment) != null) {
            MyStickersFragment.getAdapter(fragment).notifyDataSetChanged();
        }
    }
}
