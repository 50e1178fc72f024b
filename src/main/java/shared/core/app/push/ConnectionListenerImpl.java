package shared.core.app.push;

import com.gartabex.android.push.PushNotificationService;
import com.gartabex.util.Logger;

import app.connection.ConnectionListener;

/**
 * PushNotificationService's listener on the messaging connection while it runs: the push path
 * only logs the connection's changes.
 */
public final class ConnectionListenerImpl implements ConnectionListener {

    public final PushNotificationService service;

    public ConnectionListenerImpl(PushNotificationService service) {
        this.service = service;
    }

    @Override
    public void onConnecting() {
        Logger.debug(PushNotificationService.TAG, "onConnecting");
    }

    @Override
    public void onConnected() {
        Logger.debug(PushNotificationService.TAG, "onConnected");
    }

    @Override
    public void onDisconnected() {
        Logger.debug(PushNotificationService.TAG, "onDisconnected");
    }

    @Override
    public void onLowConnectivity() {
        Logger.debug(PushNotificationService.TAG, "onLowConnectivity");
    }

    @Override
    public void onConnectivityRestore() {
        Logger.debug(PushNotificationService.TAG, "onConnectivityRestore");
    }
}
