package com.gartabex.android.activity;

import android.view.View;

import com.gartabex.android.fragment.SocialMigrationFragment;
import com.gartabex.android.fragment.UserProfileFragment;

/**
 * kind picks the handler, and target must be the type that kind expects. A mismatch throws
 * ClassCastException on click, not at construction.
 */
public final class ViewClickRouter implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public ViewClickRouter(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            // Kinds 0 to 3 map to AccountSettingsActivity, ConversationActivity,
            // DebugSettingsActivity and SocialMigrationFragment.
            case 0:
                AccountSettingsActivity.navigateUp((AccountSettingsActivity) this.target, view);
                return;
            case 1:
                ConversationActivity.rewardedUpsellAcceptClicked((ConversationActivity) this.target, view);
                return;
            case 2:
                DebugSettingsActivity.refreshFirebaseConfig((DebugSettingsActivity) this.target, view);
                return;
            case 3:
                SocialMigrationFragment.onGoogleSignInClick((SocialMigrationFragment) this.target, view);
                return;
            // Every kind above 3, and any negative kind, ends up here with a UserProfileFragment
            // target.
            default:
                UserProfileFragment.openDownloadData((UserProfileFragment) this.target, view);
                return;
        }
    }
}
