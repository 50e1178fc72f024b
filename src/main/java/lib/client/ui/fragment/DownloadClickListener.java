package lib.client.ui.fragment;

import android.view.View;

import com.gartabex.android.fragment.DownloadStickerFragment;

/**
 * The Download button of an owned pack that is not on the device: its stickers are fetched.
 */
public final class DownloadClickListener implements View.OnClickListener {

    private final DownloadStickerFragment fragment;

    public DownloadClickListener(DownloadStickerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.onEntitlementReceived(fragment.stickerGroup);
    }
}
