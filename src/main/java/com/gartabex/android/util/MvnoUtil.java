package com.gartabex.android.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import app.services.AppServices;

import com.gartabex.mvno.MvnoService;
import com.gartabex.mvno.impl.MvnoServiceImpl;

import java.util.HashMap;
import java.util.Locale;

/**
 * The user's standing toward the app's own mobile service (Go SIM). Without that service's SIM
 * in the device the user is a prospect; with no usable SIM there is no data.
 */
public final class MvnoUtil {

    /** Later entries mean a closer tie to the service; ACTIVE is the service's SIM in use. */
    public enum Status {
        NO_DATA, PROSPECTIVE, INACTIVE, OFF_NETWORK, ACTIVE, SIM_ABSENT, HAS_DATA
    }

    private MvnoUtil() {
    }

    public static Status getStatus(Context context) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephony == null || telephony.getSimState() != TelephonyManager.SIM_STATE_READY) {
            return Status.NO_DATA;
        }
        return Status.PROSPECTIVE;
    }

    /**
     * With the MVNO service's last answer for the SIM in the phone: ACTIVE for an active or
     * redeemed SIM, INACTIVE for one that is not (any more); else as getStatus(context).
     */
    public static Status getStatus(AppServices services, Context context) {
        Status status = getStatus(context);
        MvnoService.SimCodeStatus sim = status == Status.NO_DATA ? null : ((MvnoServiceImpl) services.getMvnoService()).simCodeStatus;
        if (sim == MvnoService.SimCodeStatus.ACTIVE || sim == MvnoService.SimCodeStatus.REDEEMED) {
            return Status.ACTIVE;
        }
        return sim == MvnoService.SimCodeStatus.INACTIVE ? Status.INACTIVE : status;
    }

    /** The status as the analytics events name it. */
    public static String getAnalyticsMvnoStatusString(Context context, AppServices services) {
        return getStatus(services, context).name().toLowerCase(Locale.US);
    }

    public static HashMap<String, String> populateMvnoAnalyticsParameters(Context context, HashMap<String, String> parameters) {
        parameters.put("mvnostatus", getStatus(context).name().toLowerCase(Locale.US));
        return parameters;
    }
}
