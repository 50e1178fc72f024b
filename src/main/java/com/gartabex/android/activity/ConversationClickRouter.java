package com.gartabex.android.activity;

import android.view.View;

/**
 * The debug screen's request-push-token click (kind 1, a DebugSettingsActivity target).
 */
public final class ConversationClickRouter implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public ConversationClickRouter(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        // The other screens of the first version wire their clicks themselves now.
        if (this.kind == 1) {
            DebugSettingsActivity.requestFcmToken((DebugSettingsActivity) this.target, view);
        }
    }
}
