package com.gartabex.android.activity;

import android.view.View;

import com.gartabex.android.fragment.SocialMigrationFragment;

/**
 * Kind 0 needs a ConversationActivity target and kind 1 a DebugSettingsActivity. Every other kind
 * needs a SocialMigrationFragment.
 */
public final class ConversationClickRouter implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public ConversationClickRouter(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                ConversationActivity.rewardedUpsellLaterClicked((ConversationActivity) this.target, view);
                return;
            case 1:
                DebugSettingsActivity.requestFcmToken((DebugSettingsActivity) this.target, view);
                return;
            default:
                SocialMigrationFragment.onAppleSignInClick((SocialMigrationFragment) this.target, view);
                return;
        }
    }
}
