/*
 * ImageCallback that switches a media message's view between loading, loaded and error states. It
 * does this by toggling a progress bar, an image view, an error layout and a GIF badge. It changes
 * views, so it must be called on the main thread.
 */
package app.media;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import callbacks.ImageCallback;
import com.gartabex.data.MultiMediaMessage;

public final class MediaLoadStateView implements ImageCallback {
    public final LinearLayout errorView;
    public final MultiMediaMessage message;
    public final ImageView gifBadge;
    public final ProgressBar progressBar;
    public final ImageView imageView;

    public MediaLoadStateView(ProgressBar progressBar, LinearLayout errorView, ImageView imageView, MultiMediaMessage message, ImageView gifBadge) {
        this.progressBar = progressBar;
        this.errorView = errorView;
        this.imageView = imageView;
        this.message = message;
        this.gifBadge = gifBadge;
    }

    @Override
    public final void onError() {
        this.progressBar.setVisibility(View.GONE);
        this.imageView.setVisibility(View.GONE);
        this.errorView.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onSuccess() {
        this.progressBar.setVisibility(View.GONE);
        // The badge shows when the message's MIME type contains "gif", for example "image/gif"; a
        // null type hides it.
        if ((this.message.getMimeType() != null) && (this.message.getMimeType().contains("gif"))) {
            this.gifBadge.setVisibility(View.VISIBLE);
        } else {
            this.gifBadge.setVisibility(View.GONE);
        }
        this.imageView.setTag(this.message.getMediaUrl());
        this.imageView.setVisibility(View.VISIBLE);
        this.errorView.setVisibility(View.GONE);
    }
}
