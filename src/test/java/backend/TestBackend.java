package backend;

import static org.junit.Assert.assertTrue;


import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import app.core.ClientSessionManager;
import backend.messaging.MessagingEndpoints;
import com.gartabex.android.AppHost;
import com.gartabex.android.GartaBexApplication;
import com.gartabex.android.activity.HomeActivity;

/**
 * What the account tests share: the backend replacement on loopback with the app's URLs pointed
 * at it, the app's service hub, waiting for background work, and signing in through the screens.
 */
public final class TestBackend {

    private TestBackend() {
    }

    /** Starts a backend replacement and points the app's URL setting at it (before the app starts). */
    public static BackendServer start() throws IOException {
        BackendServer server = new BackendServer().start();
        System.setProperty("gartabex.backend.url", server.baseUrl());
        System.setProperty("gartabex.xmpp.url", server.module(MessagingEndpoints.class).xmppUrl());
        return server;
    }

    /** The ports where each test of a class starts its backend replacement and chat server (startForTest). */
    private static int classPort;
    private static int classChatPort;

    /**
     * Picks the class's ports and points the app's URL setting at them, in @BeforeClass: each
     * test's app reads the setting when it starts, before the test starts its backend there.
     */
    public static void reservePorts() throws IOException {
        BackendServer first = new BackendServer().start(0);
        classPort = first.port();
        classChatPort = first.module(MessagingEndpoints.class).messagingServer().getPort();
        stop(first);
        System.setProperty("gartabex.backend.url", "http://127.0.0.1:" + classPort + "/");
        System.setProperty("gartabex.xmpp.url", "ws://127.0.0.1:" + classChatPort);
    }

    /** A new backend replacement with its chat server on the class's ports (reservePorts). */
    public static BackendServer startForTest() throws IOException {
        BackendServer server = new BackendServer().start(classPort);
        System.setProperty("gartabex.xmpp.port", String.valueOf(classChatPort));
        server.module(MessagingEndpoints.class).messagingServer();
        System.clearProperty("gartabex.xmpp.port");
        return server;
    }

    /** Stops the backend replacement and its chat server. */
    public static void stop(BackendServer server) {
        try {
            server.module(MessagingEndpoints.class).messagingServer().stop();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        server.stop();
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
            AppHost.idleMoment();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Signs in through the landing and login screens (AppHost.signIn); returns the home screen. */
    public static HomeActivity signIn(String username, String password) {
        return AppHost.signIn(username, password);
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
