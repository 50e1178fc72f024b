package backend;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import app.account.PendingLogin;
import app.auth.providers.CasstTokenProvider;
import app.auth.providers.TpAuthProvider;
import app.core.ClientSessionManager;
import app.main.MainThreadExecutor;
import app.network.ServiceUrlBuilder;
import com.gartabex.android.GartaBexApplication;

/**
 * What the account tests share: the backend replacement on loopback with the app's URLs pointed
 * at it, the app's service hub, waiting for background work, and signing in through the app's
 * CAS provider.
 */
public final class TestBackend {

    private TestBackend() {
    }

    /** Starts a backend replacement and points the app's URL setting at it (before the app starts). */
    public static BackendServer start() throws IOException {
        BackendServer server = new BackendServer().start();
        ServiceUrlBuilder.backendUrl = server.baseUrl();
        System.setProperty("gartabex.backend.url", server.baseUrl());
        return server;
    }

    public static AccountEndpoints accounts(BackendServer server) {
        return server.module(AccountEndpoints.class);
    }

    public static ClientSessionManager hub() {
        return ((GartaBexApplication) RuntimeEnvironment.getApplication()).appComponents;
    }

    /** Runs the main looper until done holds (work on the app's executors runs meanwhile). */
    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 30_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Signs in with username and password through the app's CAS provider and waits for the user. */
    public static TpAuthProvider signIn(String username, String password) {
        TpAuthProvider provider = new TpAuthProvider(new MainThreadExecutor(new Handler(Looper.getMainLooper())),
                hub().urlHelper, hub().storage, new CasstTokenProvider());
        PendingLogin login = new PendingLogin(password);
        login.username = username;
        provider.setPendingLogin(login);
        hub().setAuthListenerRegistry(provider);
        provider.scheduleAuth();
        await(() -> hub().getUserService().getUser() != null);
        return provider;
    }

    /** A fragment shown under tag in the activity or any of its fragments, or null. */
    public static Fragment shown(FragmentActivity activity, String tag) {
        return find(activity.getSupportFragmentManager(), tag);
    }

    private static Fragment find(FragmentManager manager, String tag) {
        Fragment found = manager.findFragmentByTag(tag);
        for (Fragment child : manager.getFragments()) {
            if (found == null && child.isAdded()) {
                found = find(child.getChildFragmentManager(), tag);
            }
        }
        return found;
    }
}
