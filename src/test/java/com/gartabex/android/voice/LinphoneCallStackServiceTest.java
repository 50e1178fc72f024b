package com.gartabex.android.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.gartabex.data.GartaBexCall;

import org.junit.After;
import backend.TestBackend;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.calls.CallsFixture;

/**
 * The older call-stack service: once bound, it builds the SIP call stack for the signed-in user and
 * hands it to the app's call handling, so a call goes out through that stack.
 */
@RunWith(RobolectricTestRunner.class)
public class LinphoneCallStackServiceTest {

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
    public void theBoundServiceHandsItsCallStackToTheCallHandling() {
        LinphoneCallStackService service = Robolectric.buildService(LinphoneCallStackService.class).create().get();
        LinphoneCallStackService.LocalBinder binder = (LinphoneCallStackService.LocalBinder) service.onBind(null);

        assertSame(binder.getService().getCallStackWrapper(), fixture.calls.callStack);
        assertEquals(fixture.jid, service.userIdentity);

        fixture.calls.startCall(GartaBexCall.CallState.INCOMING, "bob@app.example", "Bob", System.currentTimeMillis(), "pid-7", "host-3");
        CallsFixture.await(() -> fixture.calls.getCall("bob@app.example") != null);
    }
}
