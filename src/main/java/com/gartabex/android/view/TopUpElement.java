package com.gartabex.android.view;

import android.view.View;

import com.gartabex.util.LogHelper;

/**
 * A top-up row of another version's top-up screen; only the pool's element event names it.
 */
public final class TopUpElement {

    private TopUpElement() {
    }

    public static void onEvent(View view, Object event) {
        LogHelper.logDebug();
    }
}
