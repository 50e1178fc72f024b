package shared.core.ui.fragment;

import com.gartabex.android.fragment.MyStickersFragment;

import callbacks.StickerDownloadListener;

/**
 * A pack's stickers asked for from My Stickers are on the device: its row is shown again.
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
