/*
 * Shows a downloaded GIF file in a message row. It decodes the file into an animated drawable,
 * shows and starts it, and hides the progress bar. When the message status is 3, when decoding
 * throws an `IOException` or runs out of memory, or when `onFailure` is called, it hides the
 * progress bar and GIF view and shows the error layout instead.
 */
package app.media;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.gartabex.data.MultiMediaMessage;
import com.gartabex.util.LogHelper;

import java.io.File;
import java.io.IOException;

import callbacks.GifLoadCallback;
import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * GifMessageCallback is a wrapper to set gif bitmap to media message and handle adapter
 */
public final class GifMessageCallback implements GifLoadCallback {

    public final ProgressBar progressBar;
    public final LinearLayout errorView;
    public final GifImageView gifView;
    public final MultiMediaMessage message;
    public final BaseAdapter adapter;

    public GifMessageCallback(final ProgressBar progressBar, LinearLayout errorView, GifImageView gifView,
                       final MultiMediaMessage message) {
        this.progressBar = progressBar;
        this.errorView = errorView;
        this.gifView = gifView;
        this.message = message;
        this.adapter = null;
    }

    @Override
    public final void onSuccess(final File gif) {
        // A status of 3 skips decoding entirely and goes straight to the error layout.
        if (message.getMessageStatus() != 3) {
            try {
                final GifDrawable gifDrawable = new GifDrawable(gif);
                gifView.setImageDrawable(gifDrawable);
                // The view is tagged with the message's media URL, so the view records which
                // message's GIF it holds.
                gifView.setTag(message.getMediaUrl());
                gifView.setVisibility(View.VISIBLE);
                message.getMessageStatus();

                LogHelper.logDebug();
                progressBar.setVisibility(View.GONE);
                // Animation starts only after the drawable is attached and the progress bar is
                // hidden.
                gifDrawable.start();
            } catch (OutOfMemoryError e) {
                progressBar.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
                gifView.setVisibility(View.GONE);
                new IOException(e);
                LogHelper.logError();
            } catch (IOException e) {
                progressBar.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
                gifView.setVisibility(View.GONE);
                e.printStackTrace();
            }
        } else {
            progressBar.setVisibility(View.GONE);
            errorView.setVisibility(View.VISIBLE);
            gifView.setVisibility(View.GONE);
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public final void onFailure() {
        progressBar.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
        gifView.setVisibility(View.GONE);

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
