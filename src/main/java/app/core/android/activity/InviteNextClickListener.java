package app.core.android.activity;

import android.content.Intent;
import android.view.View;

import app.session.SessionHolder;

import com.gartabex.android.activity.InviteFriendsActivity;
import com.gartabex.android.activity.InviteOverlayActivity;
import com.gartabex.android.analytics.NPAnalyticsWrapperImpl;

import java.util.HashMap;

/**
 * The invite overlay's next button: the user goes on to find friends to invite; the overlay closes
 * when that screen returns (request 1337).
 */
public final class InviteNextClickListener implements View.OnClickListener {

    private final InviteOverlayActivity activity;
    private final boolean isMigrated;

    public InviteNextClickListener(InviteOverlayActivity activity, boolean isMigrated) {
        this.activity = activity;
        this.isMigrated = isMigrated;
    }

    @Override
    public void onClick(View view) {
        InviteOverlayActivity.setFindFriendsStatus(activity, true);
        ((NPAnalyticsWrapperImpl) ((SessionHolder) activity.gartaBexAPI.getSessionHolder()).callback)
                .trackEvent("inviteNextTap", (HashMap<String, String>) InviteOverlayActivity.getAnalyticsParams(activity));
        Intent intent = new Intent(activity, InviteFriendsActivity.class);
        intent.putExtra("com.android.gartabex.WAS_MIGRATED", isMigrated);
        activity.startActivityForResult(intent, 1337);
    }
}
