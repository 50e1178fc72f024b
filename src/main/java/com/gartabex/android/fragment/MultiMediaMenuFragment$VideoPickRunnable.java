package com.gartabex.android.fragment;

/**
 * The video-pick callback of the multimedia menu as R8 named it: it holds the menu whose parent
 * receives the picked video.
 */
public final class MultiMediaMenuFragment$VideoPickRunnable {

    public final MultiMediaMenuFragment owner;

    public MultiMediaMenuFragment$VideoPickRunnable(MultiMediaMenuFragment owner) {
        this.owner = owner;
    }
}
