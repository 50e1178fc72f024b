package shared.core.app.push;

import android.os.Bundle;

import com.gartabex.android.push.PushNotificationService;
import com.gartabex.data.User;

import java.util.List;

import app.auth.UserListener;

/**
 * PushNotificationService's login listener: pushes that came before the user was signed in wait
 * in the queue, and the sign-in starts on its head (the rest follow as each one is finished).
 */
public final class LoginListenerImpl extends UserListener {

    public final PushNotificationService service;

    public LoginListenerImpl(PushNotificationService service) {
        this.service = service;
    }

    @Override
    public void onLoginSuccess(User user) {
        List pending = PushNotificationService.getPendingMessages(service);
        if (pending.size() > 0) {
            PushNotificationService.validateContent(service, (Bundle) pending.get(0));
        }
    }
}
