package com.gartabex.mvno.impl;

import android.content.Context;
import android.telephony.TelephonyManager;

import app.gartabex.GartabexApiClient;
import app.network.ServiceUrlBuilder;

import com.gartabex.data.SimStatus;
import com.gartabex.mvno.MvnoService;
import com.gartabex.network.requests.DataBalanceRequest;
import com.gartabex.network.requests.GetCodeTypeRequest;
import com.gartabex.network.responses.Response;
import com.gartabex.util.Logger;

/**
 * The MVNO service over the backend's mvno folder: the state of the SIM in the phone (by its
 * serial) and the data balance of an active SIM.
 */
public class MvnoServiceImpl implements MvnoService {

    private static final String TAG = MvnoServiceImpl.class.getSimpleName();

    /** The SIM state body: ACTIVE, REDEEMED, INACTIVE or UNKNOWN. */
    public static class SimCodeBody {
        public String status;
    }

    /** The data balance body. */
    public static class DataBalanceBody {
        public long remainingBytes;
    }

    private final Context context;
    private final GartabexApiClient engine;
    private final ServiceUrlBuilder urls;

    /** The last data balance read, in bytes; -1 until one is read. */
    public volatile long dataBalanceBytes = -1;

    public MvnoServiceImpl(Context context, GartabexApiClient engine, ServiceUrlBuilder urls) {
        this.context = context;
        this.engine = engine;
        this.urls = urls;
    }

    @Override
    public SimStatus fetchSimStateSync() {
        String serial = simSerialNumber();
        if (serial == null) {
            return new SimStatus(SimCodeStatus.UNKNOWN);
        }
        try {
            Response<SimCodeBody> response = engine.execute(new GetCodeTypeRequest(urls.getMvnoBaseUrl() + "sims/" + serial + "/status", "GET"),
                    new Response<>(SimCodeBody.class));
            if (response.isSuccess() && response.getResponseBody() != null && response.getResponseBody().status != null) {
                return new SimStatus(SimCodeStatus.valueOf(response.getResponseBody().status));
            }
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
        return new SimStatus(SimCodeStatus.UNKNOWN);
    }

    @Override
    public void fetchDataBalance() {
        String serial = simSerialNumber();
        if (serial == null) {
            return;
        }
        try {
            Response<DataBalanceBody> response = engine.execute(new DataBalanceRequest(urls.getMvnoBaseUrl() + "sims/" + serial + "/balance", "GET"),
                    new Response<>(DataBalanceBody.class));
            if (response.isSuccess() && response.getResponseBody() != null) {
                dataBalanceBytes = response.getResponseBody().remainingBytes;
            }
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    private String simSerialNumber() {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            String serial = telephony == null ? null : telephony.getSimSerialNumber();
            return serial == null || serial.isEmpty() ? null : serial;
        } catch (SecurityException e) {
            Logger.error(TAG, e);
            return null;
        }
    }
}
