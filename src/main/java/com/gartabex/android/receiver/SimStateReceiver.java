/*
 * Reacts to SIM state broadcasts for a logged-in user. When the SIM reports READY and has a
 * non-empty serial number, it fetches the SIM's status from the MVNO service and, if that status
 * is ACTIVE, also fetches the data balance; it also logs a "mvnoSimInstalled" analytics event. The
 * fetch runs on the app's executor when the broadcast arrives on the main looper, and inline
 * otherwise, so the blocking sync call never runs on the main looper. Broadcasts with other
 * actions, or arriving while no user is logged in, are ignored.
 */
package com.gartabex.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.gartabex.analytics.NPAnalyticsManager;
import com.gartabex.android.GartaBexApplication;
import com.gartabex.android.util.GeneralUtil;
import com.gartabex.android.util.MvnoUtil;
import com.gartabex.data.SimStatus;
import com.gartabex.mvno.MvnoService;
import com.gartabex.user.UserService;
import com.gartabex.util.Logger;

import java.util.HashMap;

import app.services.AppServices;

/**
 * Get the status of the sim card
 */
public class SimStateReceiver extends BroadcastReceiver {

    private String TAG = "SimStateReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        // The application context must be a GartaBexApplication; its appComponents supply every
        // service this receiver uses.
        final AppServices gartaBexAPI = ((GartaBexApplication) context.getApplicationContext()).appComponents;

        UserService userService = gartaBexAPI.getUserService();
        // Checked before anything else, so broadcasts for logged-out users cause no logging or
        // telephony reads.
        if (!userService.isLoggedIn()) {
            // do nothing not logged in
            return;
        }

        Logger.debug("SimChangedReceiver", "SimChangedReceiver intent " + GeneralUtil.showIntentData(intent));

        // The action comparison ignores case; any other action falls through and the method does
        // nothing more.
        if (intent.getAction().equalsIgnoreCase("android.intent.action.SIM_STATE_CHANGED")) {
            // sim state changed
            Logger.debug("SimChangedReceiver", "--> SIM state changed <--");
            final MvnoService mvnoService = gartaBexAPI.getMvnoService();
            TelephonyManager telemamanger = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telemamanger != null) {
                String getSimSerialNumber = null;
                // If the reads below throw, the READY check fails and nothing is fetched.
                int simState = TelephonyManager.SIM_STATE_UNKNOWN;
                try {
                    getSimSerialNumber = telemamanger.getSimSerialNumber();
                    simState = telemamanger.getSimState();
                } catch (Exception e) {
                    Logger.error(TAG, e);
                }

                Logger.debug("SimChangedReceiver", "Sim state " + simState);

                // Both conditions are required: a SIM that is present but not yet READY, or whose
                // serial is empty or unreadable, triggers neither the fetch nor the analytics
                // event.
                if (!TextUtils.isEmpty(getSimSerialNumber) && simState == TelephonyManager.SIM_STATE_READY) {

                    // fetchSimStateSync blocks, so on the main looper the work is handed to the
                    // app's executor; on any other thread it runs directly.
                    if (Looper.myLooper() == Looper.getMainLooper()) {
                        // Run in background
                        ((GartaBexApplication) context.getApplicationContext()).appComponents.execute(new Runnable() {
                            @Override
                            public void run() {
                                SimStatus fetchSimStateSync = mvnoService.fetchSimStateSync();
                                if (fetchSimStateSync.getSimCodeStatus() == MvnoService.SimCodeStatus.ACTIVE) {
                                    mvnoService.fetchDataBalance();
                                }
                            }
                        });
                    } else {
                        SimStatus fetchSimStateSync = mvnoService.fetchSimStateSync();
                        if (fetchSimStateSync.getSimCodeStatus() == MvnoService.SimCodeStatus.ACTIVE) {
                            mvnoService.fetchDataBalance();
                        }
                    }

                    // report analytics event
                    NPAnalyticsManager analyticsManager = gartaBexAPI.getNpAnalyticsManager();
                    // The event is logged whatever SIM code status the fetch returns; on the
                    // main-looper path it may be logged before the background fetch has finished.
                    if (analyticsManager != null) {
                        HashMap<String, String> moreParameters = new HashMap<>();
                        moreParameters = MvnoUtil.populateMvnoAnalyticsParameters(context, moreParameters);
                        analyticsManager.getNpAnalyticsWrapper().buildLogEvent("mvnoSimInstalled", moreParameters);
                    }
                }
            }
        }
    }
}
