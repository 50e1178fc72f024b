package shared.core.app.push;

import android.os.CountDownTimer;

import com.gartabex.android.push.PushNotificationService;

/**
 * The incoming-call timer of PushNotificationService: a call from the number not picked up before
 * the timer runs out is dismissed.
 */
public final class CallTimer extends CountDownTimer {

    public final PushNotificationService service;
    public final String number;

    public CallTimer(PushNotificationService service, long millisInFuture, long countDownInterval, String number) {
        super(millisInFuture, countDownInterval);
        this.service = service;
        this.number = number;
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }

    @Override
    public void onFinish() {
        PushNotificationService.dismiss(service, number);
    }
}
