package com.gartabex.android.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.gartabex.android.GartaBexApplication;
import com.gartabex.android.activity.InCallActivity;
import com.gartabex.data.GartaBexCall;
import com.gartabex.util.LogHelper;
import com.lorlavel.textplus.R;

import app.calls.CallManager;
import app.calls.CallStateTask;

/**
 * Answers or declines a ringing call from the buttons of the incoming-call notification.
 */
public final class BackgroundCallingService extends Service {

    public static final String CALL_ACTION_KEY = "BackgroundCallingServiceCALL_ACTION_KEY";
    public static final String GARTABEX_CALL_KEY = "BackgroundCallingServiceGARTABEX_CALL_KEY";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            handleAction(intent.getStringExtra(CALL_ACTION_KEY), intent.getStringExtra(GARTABEX_CALL_KEY));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    private void handleAction(String action, String address) {
        CallManager callManager = (CallManager) ((GartaBexApplication) getApplication()).appComponents.getCallingService();
        GartaBexCall call = callManager.getCall(address);
        // The call may have ended since the notification was posted.
        if (call == null || action == null) {
            LogHelper.logDebug();
            return;
        }
        if (action.equals(getString(R.string.incoming_call_accept_string))) {
            // Answered as the in-call screen's accept button does, and the screen is opened.
            callManager.eventExecutor.execute(new CallStateTask(callManager, call));
            Intent inCall = new Intent(this, InCallActivity.class);
            inCall.putExtra(InCallActivity.EXTRA_CALL_ADDRESS, address);
            inCall.putExtra(InCallActivity.EXTRA_CALL_KIND, "INCOMING_CALL");
            inCall.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(inCall);
        } else if (action.equals(getString(R.string.incoming_call_reject_string))) {
            // Declined as the in-call screen's decline button does.
            callManager.switchToCall(call);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
