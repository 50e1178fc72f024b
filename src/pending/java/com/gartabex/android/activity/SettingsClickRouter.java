package com.gartabex.android.activity;

import android.view.View;

import com.gartabex.android.fragment.CheckEmailCodeVerificationFragment;
import com.gartabex.android.fragment.UserProfileFragment;

/**
 * kind picks the handler, and target must match it. The cast happens only when the view is
 * clicked, so a wrong pairing fails then.
 */
public final class SettingsClickRouter implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public SettingsClickRouter(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            // Kinds 0 to 2 expect ApplicationSettingsActivity, DebugSettingsActivity and
            // CheckEmailCodeVerificationFragment targets.
            case 0:
                ApplicationSettingsActivity.navigateUp((ApplicationSettingsActivity) this.target, view);
                return;
            case 1:
                DebugSettingsActivity.invalidateRefreshToken((DebugSettingsActivity) this.target, view);
                return;
            case 2:
                CheckEmailCodeVerificationFragment.showRemoveEmailDialog((CheckEmailCodeVerificationFragment) this.target, view);
                return;
            // Any kind other than 0 to 2 needs a UserProfileFragment target.
            default:
                UserProfileFragment.startUpdateName((UserProfileFragment) this.target, view);
                return;
        }
    }
}
