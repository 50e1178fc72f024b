package com.gartabex.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.gartabex.android.AppHost;
import com.gartabex.data.GartaBexCall;
import com.lorlavel.textplus.R;

import org.junit.After;
import backend.TestBackend;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.calls.CallsFixture;

/** The in-call screen follows the call to connected; mute, speaker, keypad, hang-up; logged. */
@RunWith(RobolectricTestRunner.class)
public class InCallActivityTest {

    private static final String ADDRESS = "+14155550100@sms.voice.example";

    private CallsFixture fixture;

    @BeforeClass
    public static void reservePorts() throws Exception {
        TestBackend.reservePorts();
    }

    @Before
    public void setUp() throws Exception {
        fixture = new CallsFixture("alice");
    }

    @After
    public void tearDown() {
        fixture.close();
    }

    @Test
    public void aPlacedCallConnectsIsControlledFromTheScreenAndEndsInTheHistory() {
        fixture.calls.makeCall("+14155550100", "Bob");

        // The call event handler opens the in-call screen for the outgoing call.
        Activity[] screen = {fixture.home};
        CallsFixture.await(() -> (screen[0] = AppHost.follow(fixture.home, 100)) instanceof InCallActivity);

        fixture.runEngineUntil(() -> fixture.calls.getCall(ADDRESS).getCallState() == GartaBexCall.CallState.CONNECTED);

        AppHost.tap(screen[0].findViewById(R.id.button_mute));
        CallsFixture.await(() -> fixture.engine().isMicMuted());
        AppHost.tap(screen[0].findViewById(R.id.button_source));
        CallsFixture.await(() -> fixture.engine().isSpeakerEnabled());
        AppHost.tap(screen[0].findViewById(R.id.button_dialpad));
        AppHost.tap(screen[0].findViewById(R.id.five));
        CallsFixture.await(() -> fixture.engine().dtmfSent.toString().equals("5"));

        // The voice switch reports the finished call to the call history service.
        fixture.callEndpoints().addCall(fixture.jid, ADDRESS, System.currentTimeMillis(), 42, 0.01, false, null);
        AppHost.tap(screen[0].findViewById(R.id.button_end_call));
        fixture.runEngineUntil(screen[0]::isFinishing);
        CallsFixture.await(() -> fixture.calls.getActiveCallCount() == 0);
        CallsFixture.await(() -> !fixture.calls.getCallLogs().isEmpty());
        assertEquals(42, fixture.calls.getCallLogs().get(0).getDuration());
        assertTrue(fixture.engine().getCurrentCall() == null);
    }
}
