package com.gartabex.mvno.impl;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.gartabex.GartabexApiClient;
import app.network.ServiceUrlBuilder;

import com.gartabex.data.SimStatus;
import com.gartabex.mvno.MvnoService;
import com.gartabex.network.requests.DataBalanceRequest;
import com.gartabex.network.requests.GetCodeTypeRequest;
import com.gartabex.network.responses.Response;
import com.gartabex.util.Logger;

import core.mobile.datausage.DataUsageListener;

/**
 * The MVNO service over the backend's mvno folder: the state of the SIM in the phone (by its
 * serial) and the data balance of an active SIM, which the Go menu shows and refreshes on
 * executorService; its listeners hear, on the main thread, each time the balance was asked for.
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

    private static final double BYTES_PER_GB = 1024d * 1024d * 1024d;

    /** The last data balance read, in bytes; -1 until one is read. */
    public volatile long dataBalanceBytes = -1;
    /** When the data balance was last read (ms since the epoch); 0 until then. */
    public volatile long lastUpdateTime;
    /** The state of the SIM in the phone as last answered; null until asked. */
    public volatile SimCodeStatus simCodeStatus;

    public final ExecutorService executorService = Executors.newSingleThreadExecutor();
    private final List<DataUsageListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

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
                simCodeStatus = SimCodeStatus.valueOf(response.getResponseBody().status);
                return new SimStatus(simCodeStatus);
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
                lastUpdateTime = System.currentTimeMillis();
            }
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
        notifyDataUsageUpdated();
    }

    /** The last data balance read, in GB; 0 until one is read. */
    public double getDataBalance() {
        return dataBalanceBytes < 0 ? 0 : dataBalanceBytes / BYTES_PER_GB;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void addListener(DataUsageListener listener) {
        listeners.add(listener);
    }

    public void removeListener(DataUsageListener listener) {
        listeners.remove(listener);
    }

    /** Tells the listeners, on the main thread, that the data usage was asked for. */
    public void notifyDataUsageUpdated() {
        mainHandler.post(() -> {
            for (DataUsageListener listener : listeners) {
                listener.onDataUsageUpdated();
            }
        });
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
