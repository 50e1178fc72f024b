/*
 * Narrows the connection UI to the no-connection banner for store screens. Besides the parent's
 * resume-to-pause registration, it takes the network monitor's listener slot in onCreate and
 * releases it in onDestroy, again only if the slot still holds this activity. Each callback posts
 * its change to a main-looper handler after re-reading the banner view: connected, low
 * connectivity and connecting with the monitor already connected hide the banner, and disconnected
 * shows it.
 */
package com.gartabex.android.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.lorlavel.textplus.R;
import com.gartabex.util.LogHelper;

import app.connection.ConnectionListener;
import app.network.ConnectivityMonitor;
import app.ads4.KeyboardUtils;

public class BaseStoreActivity extends BaseConnectingActivity {

    private static final String TAG = "BaseConnectingActivity";

    /**
     * Kept apart from the parent's private field of the same name; the overriding recoverBanners
     * refreshes only this one.
     */
    private View noConnectionBanner;
    /**
     * Bound to the main looper explicitly, so posted banner changes run on the UI thread whatever
     * thread the monitor calls from.
     */
    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((ConnectivityMonitor) gartaBexAPI.getNetworkMonitor()).listener = this;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ConnectivityMonitor cm = (ConnectivityMonitor) gartaBexAPI.getNetworkMonitor();
        ConnectionListener listener = cm.listener;
        if (listener != null && listener.equals(this)) {
            cm.listener = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        noConnectionBanner = findViewById(R.id.no_connection_banner);
        if (noConnectionBanner != null) {
            boolean networkOn = getNetworkState();
            if (networkOn) {
                noConnectionBanner.setVisibility(View.GONE);
            }
            else {
                noConnectionBanner.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void recoverBanners() {
        noConnectionBanner = findViewById(R.id.no_connection_banner);
    }

    @Override
    public void onConnected() {
        if (uiHandler != null) {
            // Drops every update still queued, such as an earlier disconnect post, so none of them
            // can show the banner again; updates posted after this one still run.
            uiHandler.removeCallbacksAndMessages(null);
        }
        uiHandler.post(new Runnable() {
            @Override
            public final void run() {
                recoverBanners();
                KeyboardUtils.setVisibility(noConnectionBanner, View.GONE);
            }
        });
    }

    @Override
    public void onConnecting() {
        uiHandler.post(new Runnable() {
            @Override
            public final void run() {
                recoverBanners();
                LogHelper.logDebug();
                // The banner is hidden only when the monitor's connected flag is already set;
                // otherwise it keeps its current visibility.
                if (((ConnectivityMonitor) gartaBexAPI.getNetworkMonitor()).connected.get()) {
                    KeyboardUtils.setVisibility(noConnectionBanner, View.GONE);
                }
            }
        });
    }

    @Override
    public void onDisconnected() {
        uiHandler.post(new Runnable() {
            @Override
            public final void run() {
                recoverBanners();
                LogHelper.logDebug();
                KeyboardUtils.setVisibility(noConnectionBanner, View.VISIBLE);
            }
        });
    }

    @Override
    public void onLowConnectivity() {
        uiHandler.post(new Runnable() {
            @Override
            public final void run() {
                recoverBanners();
                KeyboardUtils.setVisibility(noConnectionBanner, View.GONE);
            }
        });
    }

    @Override
    public void onConnectivityRestore() {
        uiHandler.post(new Runnable() {
            @Override
            public final void run() {
                // Only the banner reference is refreshed; visibility stays as the last callback
                // set it.
                recoverBanners();
            }
        });
    }
}
