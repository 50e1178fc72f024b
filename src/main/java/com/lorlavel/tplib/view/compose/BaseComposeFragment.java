package com.lorlavel.tplib.view.compose;

import android.content.Context;
import android.content.Intent;

import com.lorlavel.tplib.BaseApp;
import com.lorlavel.textplus.view.BaseFragment;

/**
 * The compose screen's side of a conversation's members: the intent that shows a community's
 * members (the community invite screen), with whether the user may invite and owns it.
 */
public abstract class BaseComposeFragment extends BaseFragment {

    public static final String EXTRA_CONVO_ID = "convoId";
    public static final String EXTRA_IS_COMMUNITY = "isCommunity";
    public static final String EXTRA_CAN_INVITE = "canInvite";
    public static final String EXTRA_IS_OWNER = "isOwner";

    public static Intent getViewMembersIntent(Context context, String convoId, boolean isCommunity, boolean canInvite,
            boolean isOwner) {
        Intent intent = new Intent(context, BaseApp.from(context).getCommunityInviteActivityClass());
        intent.putExtra(EXTRA_CONVO_ID, convoId);
        intent.putExtra(EXTRA_IS_COMMUNITY, isCommunity);
        intent.putExtra(EXTRA_CAN_INVITE, canInvite);
        intent.putExtra(EXTRA_IS_OWNER, isOwner);
        return intent;
    }
}
