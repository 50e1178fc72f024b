package app.calls;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.gartabex.android.BaseGartabexApplication;
import com.gartabex.android.GartaBexApplication;
import com.gartabex.network.responses.TicketResponseV2;

import org.linphone.core.LinphoneCoreImpl;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import app.auth.AuthState;
import app.call.LinphoneCallStack;
import app.network.ServiceUrlBuilder;
import backend.AccountEndpoints;
import backend.BackendServer;
import backend.calls.CallEndpoints;

/**
 * What the calls tests share: the backend replacement on loopback, a signed-in user, and the call
 * service started as the app starts it (startCallService, InitEngineTask on the event executor).
 */
public final class CallsFixture {

    public final BackendServer backend;
    public final GartaBexApplication app;
    public final CallManager calls;
    public final String jid;

    public CallsFixture(String username) throws Exception {
        backend = new BackendServer().start();
        app = ApplicationProvider.getApplicationContext();
        // The user has allowed the microphone and notifications.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS,
                Manifest.permission.POST_NOTIFICATIONS);
        ServiceUrlBuilder.backendUrl = backend.baseUrl();
        app.urlConfig.useBackend();
        AccountEndpoints accounts = backend.module(AccountEndpoints.class);
        AccountEndpoints.Account account = accounts.addAccount(username, "secret1");
        jid = account.persona.jid;
        // The user's own number (TPTN), which calls need.
        Map<String, Object> tptn = new HashMap<>();
        tptn.put("id", "t" + account.id);
        tptn.put("phoneNumber", "+14155550199");
        tptn.put("country", "US");
        tptn.put("status", "ASSIGNED");
        account.persona.tptns.add(tptn);

        // The sign-in of the app's username/PIN provider: ticket-granting ticket, service ticket,
        // then the user service loads the user.
        AuthState tokens = app.appComponents.getLifecycleListener().getTokenStore();
        TicketResponseV2 grantingTicket = app.appComponents.engine.requestTicketGrantingTicket(username, "secret1");
        tokens.setRefreshToken(((TicketResponseV2.TicketData) grantingTicket.getResponseBody()).getTicket());
        app.appComponents.getLifecycleListener().fetchTicket();
        app.appComponents.getUserService().isAuthenticated();
        await(() -> app.appComponents.getUserService().getUser() != null);

        // The device under test has a microphone.
        BaseGartabexApplication.hasMicrophone = true;
        app.startCallService();
        calls = (CallManager) app.appComponents.getCallingService();
        await(() -> LinphoneCallStack.core != null);
    }

    public CallEndpoints callEndpoints() {
        return backend.module(CallEndpoints.class);
    }

    public LinphoneCoreImpl engine() {
        return (LinphoneCoreImpl) LinphoneCallStack.core;
    }

    /** Lets the engine report every pending call state, then the main thread run its posts. */
    public void runEngine() {
        await(() -> {
            engine().iterateAll();
            return true;
        });
    }

    /** Polls until the condition holds, running the main looper in between (10 s at most). */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in 10 s");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    public void close() {
        if (LinphoneCallStack.core != null) {
            LinphoneCallStack.core.destroy();
            LinphoneCallStack.core = null;
        }
        backend.stop();
    }
}
