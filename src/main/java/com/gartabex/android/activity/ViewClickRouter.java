package com.gartabex.android.activity;

import android.view.View;

/**
 * The debug screen's refresh-remote-config click (kind 2, a DebugSettingsActivity target).
 */
public final class ViewClickRouter implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public ViewClickRouter(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        // The other screens of the first version wire their clicks themselves now.
        if (this.kind == 2) {
            DebugSettingsActivity.refreshFirebaseConfig((DebugSettingsActivity) this.target, view);
        }
    }
}
