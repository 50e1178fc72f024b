package shared.core.app.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.gartabex.android.push.PushNotificationService;
import com.gartabex.util.Logger;

/**
 * Registered by PushNotificationService for the CALL_PICKED_UP local broadcast while an incoming
 * call rings: the pick-up cancels the call timer, and the receiver unregisters itself.
 */
public final class PickupReceiver extends BroadcastReceiver {

    public final PushNotificationService service;

    public PickupReceiver(PushNotificationService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.debug(PushNotificationService.TAG, "call picked up");
        CountDownTimer timer = PushNotificationService.getCountDownTimer(service);
        if (timer != null) {
            timer.cancel();
            PushNotificationService.setCountDownTimer(service, null);
        }
        LocalBroadcastManager.getInstance(service.getApplicationContext()).unregisterReceiver(this);
    }
}
