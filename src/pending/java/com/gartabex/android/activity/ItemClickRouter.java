package com.gartabex.android.activity;

import android.view.View;

import com.gartabex.android.adapter.ConversationAdapter;
import com.gartabex.android.fragment.BaseConversationFragment;
import com.gartabex.android.fragment.UserProfileFragment;
import com.gartabex.data.ContactMethod;
import com.gartabex.data.Matchable;
import com.gartabex.data.NpConvoMessage;

/**
 * target and payload are cast in pairs by kind. 0 takes RewardedUpsellRunnable and View, 1
 * ConversationAdapter and NpConvoMessage, 2 BaseConversationFragment and ContactMethod, and any
 * other UserProfileFragment and Matchable.
 */
public final class ItemClickRouter implements View.OnClickListener {
    public final int kind;
    public final Object target;
    public final Object payload;

    public ItemClickRouter(Object obj, Object obj2, int i) {
        this.kind = i;
        this.target = obj;
        this.payload = obj2;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                ConversationActivity.RewardedUpsellRunnable upsellRunnable = (ConversationActivity.RewardedUpsellRunnable) this.target;
                View upsellView = (View) this.payload;
                // The stored flag defaults to false, so until it is set, the click shows the
                // rewarded upsell instead of the video helper.
                if (upsellRunnable.activity.gartaBexAPI.getCrashReporter().getBoolean("has_engaged_chat_rewarded_upsell", false)) {
                    upsellRunnable.activity.showVideoHelper();
                } else {
                    upsellRunnable.activity.showRewardedVideoUpsell();
                }
                // 8 is View.GONE. The upsell view is hidden after either branch and takes no
                // layout space.
                upsellView.setVisibility(8);
                return;
            case 1:
                ConversationAdapter.onMessageClicked((ConversationAdapter) this.target, (NpConvoMessage) this.payload, view);
                return;
            case 2:
                BaseConversationFragment.onContactMethodClicked((BaseConversationFragment) this.target, (ContactMethod) this.payload, view);
                return;
            default:
                UserProfileFragment.onMatchableClicked((UserProfileFragment) this.target, (Matchable) this.payload, view);
                return;
        }
    }
}
