/*
 * Receives the outcome of a GIF download for one FavoriteGifAdapater row: a file is decoded and
 * shown in that row's view, and a failure hides the view.
 */
package com.gartabex.android.adapter;

import android.view.View;

import java.io.File;
import java.io.IOException;

import callbacks.GifLoadCallback;

import pl.droidsonroids.gif.GifDrawable;

public final class GifLoadHandler implements GifLoadCallback {
    public final FavoriteGifAdapater.GifViewHolder holder;

    public GifLoadHandler(final FavoriteGifAdapater.GifViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void onSuccess(final File gifFile) {
        try {
            // A file that cannot be decoded throws IOException, which is printed and leaves the
            // view unchanged.
            GifDrawable gifDrawable = new GifDrawable(gifFile);
            holder.gifImageView.setImageDrawable(gifDrawable);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onFailure() {
        holder.gifImageView.setVisibility(View.INVISIBLE);
    }
}
