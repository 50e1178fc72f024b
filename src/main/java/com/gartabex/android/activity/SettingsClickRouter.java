package com.gartabex.android.activity;

import android.view.View;

/**
 * The debug screen's invalidate-ticket click (kind 1, a DebugSettingsActivity target).
 */
public final class SettingsClickRouter implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public SettingsClickRouter(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        // The other screens of the first version wire their clicks themselves now.
        if (this.kind == 1) {
            DebugSettingsActivity.invalidateRefreshToken((DebugSettingsActivity) this.target, view);
        }
    }
}
