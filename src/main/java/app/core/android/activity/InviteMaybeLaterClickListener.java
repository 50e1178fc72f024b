package app.core.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import app.session.SessionHolder;

import com.gartabex.android.activity.InviteOverlayActivity;
import com.gartabex.android.analytics.NPAnalyticsWrapperImpl;

import java.util.HashMap;

/**
 * The invite overlay's "maybe later": closes the overlay, handing back the find-friends and
 * verification flags as they stand.
 */
public final class InviteMaybeLaterClickListener implements View.OnClickListener {

    private final InviteOverlayActivity activity;

    public InviteMaybeLaterClickListener(InviteOverlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        InviteOverlayActivity.unregisterShortCodeReceiver(activity);
        ((NPAnalyticsWrapperImpl) ((SessionHolder) activity.gartaBexAPI.getSessionHolder()).callback)
                .trackEvent("inviteMaybeLaterTap", (HashMap<String, String>) InviteOverlayActivity.getAnalyticsParams(activity));
        Intent intent = new Intent();
        intent.putExtra("com.gartabex.android.INTENT_FIND_FRIENDS_STATUS", InviteOverlayActivity.getFindFriendsStatus(activity));
        intent.putExtra("com.gartabex.android.INTENT_VERIFICATION_STATUS", InviteOverlayActivity.getVerificationStatus(activity));
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }
}
