/*
 * Shows connection and maintenance banners on screens that include them, holding the network
 * monitor's single listener slot while resumed. onResume takes the slot, looks up the banner views
 * and sets their first state from the network state and the remote maintenance flag; onPause gives
 * the slot back only if it still holds this activity, then hides every banner. Of the connection
 * callbacks only onDisconnected acts, posting its change to uiHandler.
 */
package com.gartabex.android.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.lorlavel.textplus.R;
import com.gartabex.android.analytics.NPAnalyticsWrapperImpl;
import com.gartabex.android.view.FontableTextView;
import com.gartabex.util.LogHelper;

import java.util.HashMap;

import app.connection.ConnectionListener;
import app.network.ConnectivityMonitor;
import app.session.SessionHolder;
import app.ads4.KeyboardUtils;

public class BaseConnectingActivity extends BaseActivity implements ConnectionListener {

    private static final String TAG = "BaseConnectingActivity";
    private static final long CONNECTING_THRESHOLD = 10000L;

    private View noConnectionBanner;
    private View connectingBanner;
    private View lowConnectivityBanner;
    private View connectedBanner;
    private View maintenanceModeBanner;
    /**
     * Created during construction with no looper argument, so it binds to the looper of the thread
     * that builds the activity; onDestroy drops everything still queued on it.
     */
    private final Handler uiHandler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes any pending connectedRunnable posted through the banner view, then drops
        // whatever is left on uiHandler, so no banner update runs after destruction.
        if (connectedBanner != null) {
            connectedBanner.removeCallbacks(connectedRunnable);
        }
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        ConnectivityMonitor cm = (ConnectivityMonitor) gartaBexAPI.getNetworkMonitor();
        ConnectionListener listener = cm.listener;
        // The slot is cleared only when it still points at this activity, so a listener set by
        // another activity is left in place.
        if (listener != null && listener.equals(this)) {
            cm.listener = null;
        }
        KeyboardUtils.setVisibility(noConnectionBanner, View.GONE);
        KeyboardUtils.setVisibility(connectingBanner, View.GONE);
        KeyboardUtils.setVisibility(lowConnectivityBanner, View.GONE);
        KeyboardUtils.setVisibility(connectedBanner, View.GONE);
        KeyboardUtils.setVisibility(maintenanceModeBanner, View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        ((ConnectivityMonitor) gartaBexAPI.getNetworkMonitor()).listener = this;
        // The no-connection banner starts from the current getNetworkState result, while the other
        // connection banners always start hidden.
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
        connectingBanner = findViewById(R.id.connecting_banner);
        connectedBanner = findViewById(R.id.connected_banner);
        lowConnectivityBanner = findViewById(R.id.low_connectivity_bar);
        KeyboardUtils.setVisibility(connectingBanner, View.GONE);
        KeyboardUtils.setVisibility(lowConnectivityBanner, View.GONE);
        KeyboardUtils.setVisibility(connectedBanner, View.GONE);
        maintenanceModeBanner = findViewById(R.id.maintenance_mode_bar);
        // Screens without a maintenance bar skip this block. With maintenance on, the bar is shown
        // and the connecting, low-connectivity and connected banners are hidden again, so only the
        // maintenance and no-connection banners can stay visible.
        if (maintenanceModeBanner != null) {
            FontableTextView title = maintenanceModeBanner.findViewById(R.id.title_maintenance_mode_bar);
            title.setText(gartaBexAPI.getRemoteConfigService().getMaintenanceBody());
            boolean isMaintenanceModeOn = gartaBexAPI.getRemoteConfigService().isMaintenanceModeOn();
            LogHelper.logDebug();
            if (isMaintenanceModeOn) {
                KeyboardUtils.setVisibility(maintenanceModeBanner, View.VISIBLE);
                // A tap records a maintenanceModeBannerTapped event with an empty attribute map
                // before opening the dialog through showFragmentDialog.
                maintenanceModeBanner.findViewById(R.id.learn_maintenance_mode).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        HashMap<String, String> attrs = new HashMap<String, String>();
                        ((NPAnalyticsWrapperImpl) ((SessionHolder) gartaBexAPI.getSessionHolder()).callback)
                                .trackEvent("maintenanceModeBannerTapped", attrs);
                        showFragmentDialog(104);
                    }
                });
                KeyboardUtils.setVisibility(connectingBanner, View.GONE);
                KeyboardUtils.setVisibility(lowConnectivityBanner, View.GONE);
                KeyboardUtils.setVisibility(connectedBanner, View.GONE);
            }
            else {
                KeyboardUtils.setVisibility(maintenanceModeBanner, View.GONE);
            }
        }
    }

    /**
     * Re-reads all five banner views, so posted callbacks act on the views of the current layout
     * rather than on references kept from the last resume.
     */
    public void recoverBanners() {
        connectingBanner = findViewById(R.id.connecting_banner);
        noConnectionBanner = findViewById(R.id.no_connection_banner);
        connectedBanner = findViewById(R.id.connected_banner);
        lowConnectivityBanner = findViewById(R.id.low_connectivity_bar);
        maintenanceModeBanner = findViewById(R.id.maintenance_mode_bar);
    }

    @Override
    public void onConnecting() {}

    @Override
    public void onConnected() {}

    /**
     * Hides the connected banner when run; onDestroy removes any copy still queued on
     * connectedBanner.
     */
    public Runnable connectedRunnable = new Runnable() {
        @Override
        public final void run() {
            KeyboardUtils.setVisibility(connectedBanner, View.GONE);
        }
    };

    @Override
    public void onDisconnected() {
        // The change runs later on uiHandler's thread; it refreshes the banner references first,
        // then shows the no-connection banner and hides the connecting one.
        uiHandler.post(new Runnable() {
            @Override
            public final void run() {
                recoverBanners();
                LogHelper.logDebug();
                KeyboardUtils.setVisibility(noConnectionBanner, View.VISIBLE);
                KeyboardUtils.setVisibility(connectingBanner, View.GONE);
            }
        });
    }

    private final Runnable connectingBannerRunnable = new Runnable() {
        @Override
        public final void run() {
            KeyboardUtils.setVisibility(connectingBanner, View.VISIBLE);
        }
    };

    @Override
    public void onLowConnectivity() {}

    @Override
    public void onConnectivityRestore() {}
}
