package com.gartabex.android.activity;

import android.view.View;

/**
 * Click listener that does nothing.
 */
public final class NoOpClickListener implements View.OnClickListener {
    /**
     * Intentionally empty: a click on the details button has no effect.
     */
    @Override
    public void onClick(View v) {
    }
}
