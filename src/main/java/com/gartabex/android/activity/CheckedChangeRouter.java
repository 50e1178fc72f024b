/*
 * Forwards a compound button's checked change to a static DebugSettingsActivity handler chosen by
 * kind: kind 0 goes to setSingleTicketEnabled, and every other kind goes to handleNoOpToggle.
 */
package com.gartabex.android.activity;

import android.widget.CompoundButton;

public final class CheckedChangeRouter implements CompoundButton.OnCheckedChangeListener {
    public final DebugSettingsActivity activity;
    public final int kind;

    public CheckedChangeRouter(DebugSettingsActivity debugSettingsActivity, int i) {
        this.kind = i;
        this.activity = debugSettingsActivity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        switch (this.kind) {
            case 0:
                DebugSettingsActivity.setSingleTicketEnabled(this.activity, compoundButton, isChecked);
                return;
            // Any kind other than 0 lands here, not just 1, so an unexpected kind still routes to
            // handleNoOpToggle.
            default:
                DebugSettingsActivity.handleNoOpToggle(this.activity, compoundButton, isChecked);
                return;
        }
    }
}
