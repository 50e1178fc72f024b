package tptn;

import backend.AccountEndpoints;
import backend.BackendServer;
import backend.TptnEndpoints;
import backend.TestBackend;

import com.gartabex.android.AppHost;
import com.gartabex.android.GartaBexApplication;
import com.gartabex.android.activity.HomeActivity;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/**
 * The app signed in through its screens against the backend replacement on loopback, for
 * the own-number, settings and link tests.
 */
public final class TptnSession {

    public final BackendServer backend;
    public final GartaBexApplication app;
    public final AccountEndpoints accounts;
    public final TptnEndpoints tptns;
    /** The home screen the sign-in ended on. */
    public final HomeActivity home;

    /** A new backend replacement on the class's ports (TestBackend.reservePorts in @BeforeClass), with the user's account, and the app signed in through its screens. */
    public TptnSession(String username, String password) throws Exception {
        backend = TestBackend.startForTest();
        accounts = backend.module(AccountEndpoints.class);
        tptns = backend.module(TptnEndpoints.class);
        accounts.addAccount(username, password);
        app = (GartaBexApplication) RuntimeEnvironment.getApplication();
        home = AppHost.signIn(username, password);
    }

    public TptnManager manager() {
        return app.appComponents.tptnManager;
    }

    public void close() {
        TestBackend.stop(backend);
    }

    public static void await(BooleanSupplier condition) {
        if (!AppHost.idleUntil(condition, 30_000)) {
            throw new AssertionError("timed out");
        }
    }
}
