package tptn;

import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import app.account.PendingLogin;
import app.auth.providers.CasstTokenProvider;
import app.auth.providers.TpAuthProvider;
import app.main.MainThreadExecutor;

import backend.AccountEndpoints;
import backend.BackendServer;
import backend.TptnEndpoints;

import com.gartabex.android.GartaBexApplication;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/**
 * The app signed in against the backend replacement on loopback, as the login screen does it, for
 * the own-number, settings and link tests.
 */
public final class TptnSession {

    public final BackendServer backend;
    public final GartaBexApplication app;
    public final AccountEndpoints accounts;
    public final TptnEndpoints tptns;

    public TptnSession(String username, String password) throws Exception {
        backend = new BackendServer().start(0);
        accounts = backend.module(AccountEndpoints.class);
        tptns = backend.module(TptnEndpoints.class);
        accounts.addAccount(username, password);
        app = (GartaBexApplication) RuntimeEnvironment.getApplication();
        // the locale fetch time is static: a fresh app has fetched no locales yet
        TptnManager.lastFetchTime = 0;
        System.setProperty("gartabex.backend.url", backend.baseUrl());
        app.urlConfig.useBackend();
        TpAuthProvider auth = new TpAuthProvider(new MainThreadExecutor(new Handler(Looper.getMainLooper())), app.urlConfig,
                app.appComponents.storage, new CasstTokenProvider());
        PendingLogin login = new PendingLogin(password);
        login.username = username;
        auth.setPendingLogin(login);
        app.appComponents.setAuthListenerRegistry(auth);
        auth.scheduleAuth();
        await(() -> app.appComponents.userService.getUser() != null);
    }

    public TptnManager manager() {
        return app.appComponents.analyticsService;
    }

    public void close() {
        System.clearProperty("gartabex.backend.url");
        backend.stop();
    }

    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
