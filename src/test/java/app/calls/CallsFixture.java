package app.calls;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;

import com.gartabex.android.GartaBexApplication;
import com.gartabex.android.activity.HomeActivity;
import com.gartabex.android.fragment.CallHistoryFragment;

import org.linphone.core.LinphoneCoreImpl;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import app.call.LinphoneCallStack;
import backend.AccountEndpoints;
import backend.BackendServer;
import backend.TestBackend;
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
    /** The home screen the sign-in ended on. */
    public final HomeActivity home;

    public CallsFixture(String username) throws Exception {
        backend = TestBackend.startForTest();
        app = (GartaBexApplication) RuntimeEnvironment.getApplication();
        // The user has allowed the microphone and notifications.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.POST_NOTIFICATIONS);
        // The phone is locked, as when a call comes in: the call screen asks to dismiss the lock.
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setKeyguardLocked(true);
        AccountEndpoints.Account account = TestBackend.accounts(backend).addAccount(username, "secret1");
        jid = account.persona.jid;
        // The user's own number (TPTN), which calls need.
        Map<String, Object> tptn = new HashMap<>();
        tptn.put("id", "t" + account.id);
        tptn.put("phoneNumber", "+14155550199");
        tptn.put("country", "US");
        tptn.put("status", "ALLOCATED");
        account.persona.tptns.add(tptn);
        home = TestBackend.signIn(username, "secret1");

        // signed in, the app starts its call service and binds it
        calls = (CallManager) app.appComponents.getCallingService();
        await(() -> LinphoneCallStack.core != null && app.getCallBinder() != null && app.getCallBinder().service.eventHandler != null);
    }

    /** The home screen opened at the calls tab of its communications tab, as the missed-call notification opens it. */
    public CallHistoryFragment showCallsTab() {
        Intent intent = new Intent(app, HomeActivity.class).putExtra(HomeActivity.GARTABEX_INT_NAVIGATE, HomeActivity.TAB_CALLS);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        CallHistoryFragment[] tab = new CallHistoryFragment[1];
        await(() -> (tab[0] = callsTab(home.getSupportFragmentManager())) != null && tab[0].isResumed());
        return tab[0];
    }

    private static CallHistoryFragment callsTab(FragmentManager manager) {
        for (Fragment fragment : manager.getFragments()) {
            CallHistoryFragment found = fragment instanceof CallHistoryFragment ? (CallHistoryFragment) fragment
                    : callsTab(fragment.getChildFragmentManager());
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public CallEndpoints callEndpoints() {
        return backend.module(CallEndpoints.class);
    }

    public LinphoneCoreImpl engine() {
        return (LinphoneCoreImpl) LinphoneCallStack.core;
    }

    /**
     * Polls until the condition holds, letting the engine report every pending call state at each
     * poll: the app queues call steps from its executors, so a step may come after any one pass.
     */
    public void runEngineUntil(BooleanSupplier condition) {
        await(() -> {
            engine().iterateAll();
            return condition.getAsBoolean();
        });
    }

    /** Polls until the condition holds, running the main looper in between (10 s at most). */
    public static void await(BooleanSupplier condition) {
        TestBackend.await(condition);
    }

    public void close() {
        TestBackend.stop(backend);
    }
}
