package app.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.gartabex.android.AppHost;
import com.gartabex.android.activity.InCallActivity;
import com.gartabex.data.GartaBexCall;
import com.lorlavel.textplus.R;

import org.junit.After;
import backend.TestBackend;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.core.LinphoneCoreImpl;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.calls.CallsFixture;

/**
 * An incoming call announced by a push reaches the call event handler, which posts the
 * ringing notification; answering dials the pickup gateway with the push's ids, declining ends it.
 */
@RunWith(RobolectricTestRunner.class)
public class CallEventHandlerTest {

    private static final String CALLER = "bob@app.example";

    private CallsFixture fixture;

    @BeforeClass
    public static void reservePorts() throws Exception {
        TestBackend.reservePorts();
    }

    @Before
    public void setUp() throws Exception {
        fixture = new CallsFixture("alice");
        // What the push service does for a type 100 push (from, name, time, pid, channel).
        fixture.calls.startCall(GartaBexCall.CallState.INCOMING, CALLER, "Bob", System.currentTimeMillis(), "pid-7", "host-3");
    }

    @After
    public void tearDown() {
        fixture.close();
    }

    private InCallActivity incomingScreen() {
        Intent intent = new Intent(fixture.app, InCallActivity.class)
                .putExtra(InCallActivity.EXTRA_CALL_ADDRESS, CALLER)
                .putExtra(InCallActivity.EXTRA_CALL_KIND, "INCOMING_CALL");
        return Robolectric.buildActivity(InCallActivity.class, intent).setup().get();
    }

    @Test
    public void anAnsweredIncomingCallDialsThePickupGatewayAndConnects() {
        NotificationManager notifications = (NotificationManager) fixture.app.getSystemService(Context.NOTIFICATION_SERVICE);
        CallsFixture.await(() -> !shadowOf(notifications).getAllNotifications().isEmpty());

        AppHost.tap(incomingScreen().findViewById(R.id.button_incoming_accept_call));

        CallsFixture.await(() -> !fixture.engine().invites.isEmpty());
        LinphoneCoreImpl.CallImpl pickup = fixture.engine().invites.get(0);
        assertEquals("sip:*78@app.example", pickup.remoteAddress.asStringUriOnly());
        assertEquals("pid-7", pickup.params.getCustomHeader("X-PID"));
        assertEquals("host-3", pickup.params.getCustomHeader("X-HOST"));
        fixture.runEngineUntil(() -> fixture.calls.getCall(CALLER).getCallState() == GartaBexCall.CallState.CONNECTED);
    }

    @Test
    public void aDeclinedIncomingCallEndsWithoutDialing() {
        AppHost.tap(incomingScreen().findViewById(R.id.button_incoming_decline_call));

        CallsFixture.await(() -> fixture.calls.getActiveCallCount() == 0);
        assertNull(fixture.calls.getCall(CALLER));
        assertEquals(0, fixture.engine().invites.size());
    }
}
