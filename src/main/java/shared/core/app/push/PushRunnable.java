package shared.core.app.push;

import android.content.Intent;
import android.os.Bundle;

import com.gartabex.android.push.PushNotificationService;

import app.core.ClientSessionManager;

/**
 * Posted to the main thread by PushNotificationService for a push it does not handle at once: the
 * push is queued and handled now when the user is signed in; otherwise it waits in the queue and
 * the service listens for the sign-in (once).
 */
public final class PushRunnable implements Runnable {

    public final PushNotificationService service;
    public final Intent intent;

    public PushRunnable(PushNotificationService service, Intent intent) {
        this.service = service;
        this.intent = intent;
    }

    @Override
    public void run() {
        Bundle bundle = intent.getExtras();
        ClientSessionManager api = PushNotificationService.getApi(service);
        if (bundle == null || api == null) {
            return;
        }
        if (api.userService.isLoggedIn()) {
            PushNotificationService.queueMessage(service, bundle, true);
        } else {
            if (!PushNotificationService.isAuthenticated(service)) {
                api.userService.addListener(service.authListener);
                PushNotificationService.setAuthenticated(service, true);
            }
            PushNotificationService.queueMessage(service, bundle, false);
        }
    }
}
