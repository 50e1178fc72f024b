package app.core.android.activity;

import com.gartabex.android.activity.InviteOverlayActivity;
import com.gartabex.handler.BaseResponseHandler;
import com.gartabex.util.Logger;

/**
 * The invite overlay's answer to a verification: a success marks the user verified for the result
 * the overlay hands back.
 */
public final class InviteOverlayResponseHandler extends BaseResponseHandler {

    private final InviteOverlayActivity activity;

    public InviteOverlayResponseHandler(InviteOverlayActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void handleSuccessMessage(Object message) {
        InviteOverlayActivity.setVerificationStatus(activity, true);
    }

    @Override
    protected void onFailure(Object failure) {
        Logger.debug("InviteOverlayResponseHandler", "verification failed: " + failure);
    }
}
