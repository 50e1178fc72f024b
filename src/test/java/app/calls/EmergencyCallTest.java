package app.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.gartabex.android.AppHost;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.After;
import backend.TestBackend;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.core.LinphoneCoreImpl;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.accounts.Account;
import app.dispatch.CallEventListener;

/**
 * The emergency rules of placing a call: blocked without a linked account when the remote flag
 * asks for it (1007), and once the user allowed the location the screen asked for, sent with the
 * caller's location headers.
 */
@RunWith(RobolectricTestRunner.class)
public class EmergencyCallTest {

    private static final String LOCATION_REQUIRED = "location_required_emergency_services";

    private CallsFixture fixture;
    private final List<Integer> rejections = new ArrayList<>();
    private String locationRequired;

    @BeforeClass
    public static void reservePorts() throws Exception {
        TestBackend.reservePorts();
    }

    @Before
    public void setUp() throws Exception {
        fixture = new CallsFixture("alice");
        locationRequired = FirebaseRemoteConfig.getInstance().getString(LOCATION_REQUIRED);
        fixture.calls.addListener(new CallEventListener(Looper.getMainLooper()) {
            @Override
            public void onSignalStrength(Integer code) {
                rejections.add(code);
            }
        });
    }

    @After
    public void tearDown() {
        // The remote config outlives the test: the flag goes back to what it was.
        FirebaseRemoteConfig.getInstance().setRemoteValue(LOCATION_REQUIRED, locationRequired);
        fixture.close();
    }

    @Test
    public void anEmergencyNumberIsRefusedWithoutALinkedAccountWhenLocationIsRequired() {
        FirebaseRemoteConfig.getInstance().setRemoteValue(LOCATION_REQUIRED, "true");

        fixture.calls.makeCall("911", null);

        CallsFixture.await(() -> !rejections.isEmpty());
        assertEquals(Integer.valueOf(1007), rejections.get(0));
        assertTrue(fixture.engine().invites.isEmpty());
    }

    @Test
    public void anEmergencyCallCarriesTheCallersLocation() {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(40.5);
        here.setLongitude(-74.25);
        here.setTime(System.currentTimeMillis());
        LocationManager locations = (LocationManager) fixture.app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        FirebaseRemoteConfig.getInstance().setRemoteValue(LOCATION_REQUIRED, "true");
        Account account = (Account) fixture.app.appComponents.getAccountService();

        // Refused for want of the caller's location, the home screen asks for it and the user
        // allows it: the account keeps the last known location.
        fixture.calls.makeCall("911", null);
        CallsFixture.await(() -> !rejections.isEmpty());
        AppHost.follow(fixture.home, 1000);
        CallsFixture.await(() -> account.lastKnownLocation() != null);

        fixture.calls.makeCall("911", null);

        CallsFixture.await(() -> !fixture.engine().invites.isEmpty());
        LinphoneCoreImpl.CallImpl call = fixture.engine().invites.get(0);
        assertEquals("sip:911@sms.voice.example", call.remoteAddress.asStringUriOnly());
        assertEquals("<geo:40.5,-74.25>", call.params.getCustomHeader("Geolocation"));
        assertEquals("yes", call.params.getCustomHeader("Geolocation-Routing"));
    }
}
