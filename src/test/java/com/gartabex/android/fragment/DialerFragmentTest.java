package com.gartabex.android.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.media.ToneGenerator;
import android.widget.EditText;
import android.widget.TextView;

import com.gartabex.android.AppHost;
import com.gartabex.android.activity.DialerActivity;
import com.gartabex.android.activity.InCallActivity;
import com.lorlavel.textplus.R;

import org.junit.After;
import backend.TestBackend;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToneGenerator;

import app.calls.CallsFixture;

/** Dial a number; the rate is looked up and the balance checked before the call goes out. */
@RunWith(RobolectricTestRunner.class)
public class DialerFragmentTest {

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

    /** The dial pad opened from the home screen: the action button of the calls tab. */
    private DialerActivity openDialer() {
        Activity home = fixture.showCallsTab().requireActivity();
        AppHost.tap(home.findViewById(R.id.home_floating_action_button));
        Activity dialer = AppHost.follow(home, 3000);
        assertEquals(DialerActivity.class, dialer.getClass());
        return (DialerActivity) dialer;
    }

    private static final int[] KEYS = {R.id.zero, R.id.one, R.id.two, R.id.three, R.id.four, R.id.five, R.id.six,
            R.id.seven, R.id.eight, R.id.nine};

    /** Types the digits on the keypad. */
    private static void type(DialerActivity activity, String digits) {
        for (char digit : digits.toCharArray()) {
            AppHost.tap(activity.findViewById(KEYS[digit - '0']));
        }
    }

    /** Dials a US number, (415) 555-0100, from the keypad. */
    private DialerActivity dialUsNumber() {
        DialerActivity activity = openDialer();
        type(activity, "4155550100");
        // The rate arrives from the backend before the dial button is pressed.
        CallsFixture.await(() -> ((TextView) activity.findViewById(R.id.rate)).getText().length() > 0);
        // The number is formatted as typed.
        assertEquals("(415) 555-0100", ((EditText) activity.findViewById(R.id.digits)).getText().toString());
        AppHost.tap(activity.findViewById(R.id.dialButton));
        return activity;
    }

    @Test
    public void dialingWithoutBalanceOpensTheNoBalanceSheet() {
        // US numbers cost 0.01 a minute and the new account has no credit.
        DialerActivity activity = dialUsNumber();

        CallsFixture.await(() -> activity.getSupportFragmentManager().findFragmentByTag("tp/NoBalanceBottomSheet") != null);
        assertTrue(fixture.engine().invites.isEmpty());
    }

    @Test
    public void dialingAFreeNumberPlacesTheCall() {
        fixture.callEndpoints().rates.put("1", 0.0);

        DialerActivity dialer = dialUsNumber();

        // the call's screen opens over the dial pad
        Activity inCall = AppHost.follow(dialer, 3000);
        assertEquals(InCallActivity.class, inCall.getClass());
        // Each key sounded its DTMF tone.
        assertEquals(10, ShadowToneGenerator.getPlayedTones().size());
        assertEquals(ToneGenerator.TONE_DTMF_4, ShadowToneGenerator.getPlayedTones().get(0).type());
        CallsFixture.await(() -> !fixture.engine().invites.isEmpty());
        assertEquals("sip:+14155550100@sms.voice.example",
                fixture.engine().invites.get(0).remoteAddress.asStringUriOnly());
        assertNotNull(fixture.engine().invites.get(0).params.getCustomHeader("X-Auth"));
        // the call's later starts of its single-top screen reach the one shown, which has the window's focus
        assertSame(inCall, AppHost.follow(inCall, 500));
        assertEquals(AppHost.shownScreens().toString(), 1, AppHost.shownScreens().stream().filter(InCallActivity.class::isInstance).count());
        assertTrue(inCall.hasWindowFocus());
    }

    @Test
    public void anEmergencyNumberOfTheOwnNumbersCountryGoesOutToTheEmergencyGateway() {
        // Without a SIM the phone cannot take the call, so the app places it.
        DialerActivity activity = openDialer();
        type(activity, "911");
        AppHost.tap(activity.findViewById(R.id.dialButton));

        CallsFixture.await(() -> !fixture.engine().invites.isEmpty());
        assertEquals("sip:911@sms.voice.example", fixture.engine().invites.get(0).remoteAddress.asStringUriOnly());
        assertEquals("", ((EditText) activity.findViewById(R.id.digits)).getText().toString());
    }

    @Test
    public void aNumberDialledWithItsCountryCodeShowsItsCountry() {
        DialerActivity activity = openDialer();
        // 011 then 44: a London number dialled from the US
        type(activity, "011442079460958");

        CallsFixture.await(() -> "UNITED KINGDOM".contentEquals(((TextView) activity.findViewById(R.id.locale)).getText()));
    }
}
