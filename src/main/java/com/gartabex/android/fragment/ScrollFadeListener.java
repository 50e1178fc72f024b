/*
 * Keeps the view, bar and drawable given at construction and, on each scroll callback, turns the
 * offset into the drawable's alpha. Nothing changes when the view or bar is null.
 */
package com.gartabex.android.fragment;

import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.appcompat.app.ActionBar;

import com.gartabex.android.view.CallbackScrollView;

// Fades the action bar background in as the content scrolls
public final class ScrollFadeListener implements CallbackScrollView.OnScrollListener {
    public final View fadeView;
    public final ActionBar actionBar;
    public final Drawable background;

    public ScrollFadeListener(View view, ActionBar actionBar, Drawable drawable)
    {
        fadeView = view;
        this.actionBar = actionBar;
        background = drawable;
    }

    @Override
    public final void onScrolled(int y) {
        int alpha = 0;
        if (fadeView != null && actionBar != null) {
            int distMax = fadeView.getHeight() - actionBar.getHeight();
            int delta = Math.min(Math.max(y, 0), distMax);
            // With a 600 px view and a 150 px bar, distMax is 450: y=225 gives alpha 127, y above
            // 450 gives 255, and a negative y gives 0.
            alpha = (int) ((float) delta / distMax * 255);
            if (background != null) {
                background.setAlpha(alpha);
            }
        }
    }
}
