package com.gartabex.android.activity;

import android.view.View;

import com.gartabex.android.adapter.ConversationAdapter;
import com.gartabex.android.fragment.BaseConversationFragment;
import com.gartabex.android.fragment.UserProfileFragment;
import com.gartabex.data.ContactMethod;
import com.gartabex.data.Matchable;
import com.gartabex.data.Message;

/**
 * target and payload are cast in pairs by kind. 0 takes ConversationActivity and View, 1
 * ConversationAdapter and Message, 2 BaseConversationFragment and ContactMethod, and any
 * other UserProfileFragment and Matchable.
 */
public final class ItemClickRouter implements View.OnClickListener {
    public final int kind;
    public final Object target;
    public final Object payload;

    public ItemClickRouter(Object target, Object payload, int kind) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                ConversationActivity upsellActivity = (ConversationActivity) this.target;
                View upsellView = (View) this.payload;
                // The stored flag defaults to false, so until it is set, the click shows the
                // rewarded upsell instead of the video helper.
                if (upsellActivity.gartaBexAPI.getSettingsStore().getBoolean("has_engaged_chat_rewarded_upsell", false)) {
                    upsellActivity.showVideoHelper();
                } else {
                    upsellActivity.showRewardedVideoUpsell();
                }
                // The upsell view is hidden after either branch and takes no layout space.
                upsellView.setVisibility(View.GONE);
                return;
            case 1:
                ((ConversationAdapter) this.target).onMessageClicked((Message) this.payload, view);
                return;
            case 2:
                ((BaseConversationFragment) this.target).refreshSendButtonStateFor((ContactMethod) this.payload);
                return;
            default:
                ((UserProfileFragment) this.target).verifyMatchable((Matchable) this.payload, view);
                return;
        }
    }
}
