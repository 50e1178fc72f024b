package com.gartabex.android.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.core.ClientSessionManager;
import app.services.AppServices;

import com.gartabex.android.GartaBexApplication;
import com.gartabex.util.LogHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells the session's network listeners when the device gains or loses its connection.
 */
public final class NetworkConnectionMonitor extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ClientSessionManager services = ((GartaBexApplication) context.getApplicationContext()).appComponents;
        // Broadcasts before the session exists are ignored.
        if (services == null) {
            return;
        }
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        boolean connected = info != null && info.isConnected();
        LogHelper.logDebug();
        List<AppServices.NetworkListener> listeners;
        synchronized (services.networkListeners) {
            listeners = new ArrayList<>(services.networkListeners);
        }
        for (AppServices.NetworkListener listener : listeners) {
            if (connected) {
                listener.networkConnected();
            } else {
                listener.networkDisconnected();
            }
        }
    }
}
