/*
 * Tracks whether the device has a usable network and whether the messaging connection is up, and
 * reports each change to a ConnectionListener as one of four NetworkState values. The constructor
 * seeds the connected flag from the active network, registers a broadcast receiver for
 * connectivity changes and shares its NetworkTimestamp with the messaging wrapper. Each broadcast
 * refreshes the connected flag and then runs updateNetworkState, which combines connected,
 * reachable and isNetworkUsable into the new state. listener, currentState and both flags are
 * shared between the receiver, the static update method and any caller holding this object.
 */
package app.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;

import app.connection.ConnectionListener;
import app.messaging.XmppMessageWrapper;

import com.gartabex.android.GartaBexApplication;
import com.gartabex.messaging.MessageWrapper;
import com.gartabex.network.NetworkMonitor;
import com.gartabex.util.LogHelper;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

public final class ConnectivityMonitor implements NetworkMonitor {

    /**
     * May stay null; updateNetworkState then still moves currentState but notifies nobody.
     */
    public ConnectionListener listener;

    /**
     * Starts null, so the first updateNetworkState call always counts as a change and fires a
     * listener callback.
     */
    public NetworkState currentState;

    public final ConnectivityManager connectivityManager;
    public Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Registered in the constructor, so broadcasts start reaching this monitor before the rest of
     * the fields are set.
     */
    public ConnectivityReceiver connectivityReceiver = new ConnectivityReceiver();

    /**
     * Built with the no-argument Handler constructor, so it runs on the constructing thread's
     * Looper and that thread must have one.
     */
    public final Handler retryHandler;
    /**
     * Hops to the main looper before calling onConnecting; listener is read when the inner
     * runnable runs, not when this is posted.
     */
    public Runnable connectingRunnable = new Runnable() {
        @Override
        public final void run() {
            mainHandler.post(new Runnable() {
                @Override
                public final void run() {
                    listener.onConnecting();
                }
            });
        }
    };

    /**
     * Handed to the messaging wrapper as its latencyTracker; isNetworkUsable reads its timestamp.
     */
    public final NetworkTimestamp lastCheck;
    public AtomicBoolean connected;
    public AtomicBoolean reachable;

    public ConnectivityMonitor(Context context, MessageWrapper messageWrapper) {
        this.connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        context.registerReceiver(this.connectivityReceiver, new IntentFilter(
                ConnectivityManager.CONNECTIVITY_ACTION));

        // Reads the network once at construction so the flag is right before the first broadcast
        // arrives.
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

        if ((activeNetworkInfo != null) && (activeNetworkInfo.isConnected())) {
            this.connected = new AtomicBoolean(true);
        } else {
            this.connected = new AtomicBoolean(false);
        }
        this.lastCheck = new NetworkTimestamp();

        // The cast throws ClassCastException unless the wrapper passed in is an
        // XmppMessageWrapper.
        XmppMessageWrapper xmppWrapper = (XmppMessageWrapper) messageWrapper;
        xmppWrapper.latencyTracker = this.lastCheck;
        this.reachable = new AtomicBoolean(xmppWrapper.isConnected());

        this.retryHandler = new Handler();
    }

    /**
     * Moves currentState through DISCONNECTED, CONNECTING, LOW_CONNECTIVITY or CONNECTED.
     * onDisconnected, onConnecting and onLowConnectivity fire only when the state actually
     * changes, but the CONNECTED branch notifies on every call. For example, LOW_CONNECTIVITY
     * followed by a usable network fires onConnectivityRestore, and a later call still CONNECTED
     * fires onConnected again.
     */
    public static void updateNetworkState(ConnectivityMonitor connectivityMonitor) {
        if (connectivityMonitor.connected.get()) {
            boolean hasMobileConnectivity =
                    connectivityMonitor.isNetworkUsable();

            if (connectivityMonitor.reachable.get()) {
                if (hasMobileConnectivity) {
                    if (connectivityMonitor.listener != null) {
                        // Drops any pending connectingRunnable so a late onConnecting cannot
                        // follow the connected callback.
                        if (connectivityMonitor.retryHandler != null && connectivityMonitor.connectingRunnable != null) {
                            connectivityMonitor.retryHandler
                                    .removeCallbacks(connectivityMonitor.connectingRunnable);
                        }

                        Objects.toString(connectivityMonitor.currentState);
                        LogHelper.logDebug();

                        if (connectivityMonitor.listener != null) {
                            if (connectivityMonitor.currentState == NetworkState.LOW_CONNECTIVITY) {
                                connectivityMonitor.listener.onConnectivityRestore();
                            } else {
                                connectivityMonitor.listener.onConnected();
                            }
                        }
                    }

                    connectivityMonitor.currentState = NetworkState.CONNECTED;
                } else {

                    if (connectivityMonitor.listener != null) {
                        if (connectivityMonitor.currentState != NetworkState.LOW_CONNECTIVITY) {
                            LogHelper.logDebug();
                            connectivityMonitor.listener.onLowConnectivity();
                        }
                    }

                    connectivityMonitor.currentState = NetworkState.LOW_CONNECTIVITY;
                }
            } else {
                if (connectivityMonitor.listener != null) {
                    // Any move into CONNECTING from another state fires onConnecting.
                    if (connectivityMonitor.currentState != NetworkState.CONNECTING) {
                        LogHelper.logDebug();

                        connectivityMonitor.listener.onConnecting();
                    }

                }

                connectivityMonitor.currentState = NetworkState.CONNECTING;
            }

        } else {

            if (connectivityMonitor.listener != null) {
                if (connectivityMonitor.currentState != NetworkState.DISCONNECTED) {
                    connectivityMonitor.listener.onDisconnected();
                }

            }

            connectivityMonitor.currentState = NetworkState.DISCONNECTED;
        }
    }

    /**
     * Returns true for Wi-Fi and for mobile networks other than GPRS, EDGE, CDMA, 1xRTT and iDEN,
     * provided lastCheck.timestamp is below 60000. For example, mobile LTE gives true, EDGE gives
     * false and Ethernet gives false. With no active network the type check is skipped and only
     * the timestamp decides.
     */
    public final boolean isNetworkUsable() {
        boolean hasMobileConnectivity = true;
        if ((this.connectivityManager != null) && (this.connectivityManager.getActiveNetworkInfo() != null)) {
            // If reading the type throws, both values stay 0, which is TYPE_MOBILE with an unknown
            // subtype, so the network counts as usable.
            int networkTypeValue = 0;
            int networkSubtypeValue = 0;
            try {
                networkTypeValue = this.connectivityManager.getActiveNetworkInfo().getType();
                networkSubtypeValue = this.connectivityManager.getActiveNetworkInfo().getSubtype();
            } catch (Exception e) {
                e.toString();
                LogHelper.logDebug();
            }
            // Anything but Wi-Fi or a mobile network faster than 2G (GPRS, EDGE, CDMA, 1xRTT, iDEN) is too slow
            if ((networkTypeValue != ConnectivityManager.TYPE_WIFI) &&
                    ((networkTypeValue != ConnectivityManager.TYPE_MOBILE) || (networkSubtypeValue == TelephonyManager.NETWORK_TYPE_GPRS)
                             || (networkSubtypeValue == TelephonyManager.NETWORK_TYPE_EDGE) || (networkSubtypeValue == TelephonyManager.NETWORK_TYPE_CDMA)
                             || (networkSubtypeValue == TelephonyManager.NETWORK_TYPE_1xRTT) || (networkSubtypeValue == TelephonyManager.NETWORK_TYPE_IDEN))) {
                hasMobileConnectivity = false;
            }
        }

        // The timestamp starts at 0, so this passes until a value of 60000 or more is stored in
        // it.
        boolean isTimestampValid =
                this.lastCheck.timestamp < 60000L;
        return (hasMobileConnectivity) && (isTimestampValid);
    }

    public final class ConnectivityReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // Ignores broadcasts until the application's components exist.
            if (((GartaBexApplication) context.getApplicationContext()).appComponents == null) {
                return;
            }
            // Queries the system service again rather than reading the intent, so the flag
            // reflects the network at the time the broadcast is handled.
            NetworkInfo networkInfo = ((ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();

            if ((networkInfo != null) && (networkInfo.isConnected())) {
                ConnectivityMonitor.this.connected.set(true);
            } else {
                ConnectivityMonitor.this.connected.set(false);
            }

            ConnectivityMonitor.updateNetworkState(ConnectivityMonitor.this);
        }
    }

    public final class NetworkTimestamp implements MessageWrapper.LatencyTracker {

        public long timestamp = 0L;
    }
}
