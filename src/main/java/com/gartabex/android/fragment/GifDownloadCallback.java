/*
 * Shows a downloaded GIF file in the given GifImageView once loading succeeds; a failed download
 * leaves the view unchanged.
 */
package com.gartabex.android.fragment;

import java.io.File;
import java.io.IOException;

import callbacks.GifLoadCallback;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public final class GifDownloadCallback implements GifLoadCallback {

    public final GifImageView imageView;

    public GifDownloadCallback(GifImageView imageView) {
        this.imageView = imageView;
    }

    @Override
    public final void onFailure() {}

    @Override
    public final void onSuccess(File file) {
        try {
            GifDrawable gifDrawable = new GifDrawable(file);
            imageView.setImageDrawable(gifDrawable);
        } catch (IOException e) {
            // If the file cannot be decoded, the stack trace is printed and the view keeps its
            // previous drawable.
            e.printStackTrace();
        }
    }
}
