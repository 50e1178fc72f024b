package com.lorlavel.textplus.view.startup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lorlavel.textplus.view.BaseTextPlusActivity;
import com.lorlavel.textplus.view.convo.ConvoPostsActivity;
import com.lorlavel.textplus.view.convo.ConvoPostsFragment;
import com.lorlavel.textplus.view.settings.LoginActivity;
import com.lorlavel.tplib.util.ActivityHelper;
import com.lorlavel.tplib.view.community.BaseCommunityPostsFragment;

/**
 * The old app's start screen: a signed-in user goes home (or to the conversation a notification
 * names), anyone else to the log-in screen. The screens come back here after a long idle time.
 */
public class InitActivity extends BaseTextPlusActivity {

    private static final String INTENT_RETURN_FROM_IDLE = "returnFromIdle";
    public static final String INTENT_CONVO_ID = "convoId";
    public static final String INTENT_PUSH_TYPE = "pushType";
    public static final String INTENT_INVITOR = "invitor";
    public static final String INTENT_FROM_NOTIFICATION = "fromNotification";

    public static Intent getReturnFromIdleIntent(Context context) {
        return new Intent(context, InitActivity.class).putExtra(INTENT_RETURN_FROM_IDLE, true);
    }

    /** Opens the app at a conversation, as a message notification does. */
    public static Intent getConvoIntent(Context context, String convoId, String pushType, boolean fromNotification, boolean clearTop) {
        Intent intent = new Intent(context, InitActivity.class).putExtra(INTENT_CONVO_ID, convoId).putExtra(INTENT_PUSH_TYPE, pushType)
                .putExtra(INTENT_FROM_NOTIFICATION, fromNotification);
        return clearTop ? intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP) : intent;
    }

    /** Opens the app at a community, as a community notification does; invitor is who invited. */
    public static Intent getCommunityIntent(Context context, String convoId, String pushType, String invitor, boolean fromNotification, boolean clearTop) {
        return getConvoIntent(context, convoId, pushType, fromNotification, clearTop).putExtra(INTENT_INVITOR, invitor);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        String convoId = getIntent().getStringExtra(INTENT_CONVO_ID);
        String pushType = getIntent().getStringExtra(INTENT_PUSH_TYPE);
        if (app.getUserPrefs().isLoggedIn() && convoId != null) {
            // A notification opens its community ("w", "p") or chat conversation.
            setActivity("w".equals(pushType) || "p".equals(pushType) ? BaseCommunityPostsFragment.getIntent(this, convoId)
                    : new Intent(this, ConvoPostsActivity.class).putExtra(ConvoPostsFragment.ARG_CONVO_ID, convoId));
        } else if (app.getUserPrefs().isLoggedIn()) {
            setActivity(ActivityHelper.getHomeIntent(this, false));
        } else {
            setActivity(LoginActivity.class);
        }
    }
}
