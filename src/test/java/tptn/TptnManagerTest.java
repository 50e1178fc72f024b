package tptn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static tptn.TptnSession.await;

import app.locale.LocaleFetchListener;

import org.junit.After;
import backend.TestBackend;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Choosing and changing the own number against the backend replacement: the area codes of the
 * user's country, a number in the chosen one, the allocation callback after the user reload, and
 * the change count the number-change limit is checked against.
 */
@RunWith(RobolectricTestRunner.class)
public class TptnManagerTest {

    private TptnSession session;
    private final Events events = new Events();

    @BeforeClass
    public static void reservePorts() throws Exception {
        TestBackend.reservePorts();
    }

    @Before
    public void setUp() throws Exception {
        session = new TptnSession("numberuser", "secret1");
        session.manager().addListener(events);
    }

    @After
    public void tearDown() {
        session.close();
    }

    @Test
    public void choosesAndChangesOwnNumber() {
        session.manager().executor.execute(new LocaleFetchTask(session.manager(), "US"));
        await(() -> events.divisions != null);
        assertEquals(List.of("California", "New York", "Texas"), new ArrayList<>(events.divisions.keySet()));
        assertEquals("512 Austin", events.subdivisions.get("US-512"));

        session.manager().allocateTptn("US-512", "US");
        await(() -> events.allocatedKey != null && events.numbers.size() == 1);
        assertTrue(events.numbers.get(0).startsWith("+1512"));
        assertEquals(events.numbers.get(0), events.allocatedKey);
        assertEquals(events.numbers.get(0), session.app.appComponents.userService.getUser().getCurrentPersona().getTptns().get(0).getPhoneNumber());
        assertEquals(0, session.tptns.changes(session.accounts.account("numberuser").id));

        events.allocatedKey = null;
        session.manager().allocateTptn("US-415", "US");
        await(() -> events.allocatedKey != null && events.numbers.size() == 2);
        assertTrue(events.numbers.get(1).startsWith("+1415"));
        assertEquals(1, session.tptns.changes(session.accounts.account("numberuser").id));
    }

    @Test
    public void unavailableAreaIsRefused() {
        session.tptns.area("US-212").available = false;
        session.manager().allocateTptn("US-212", "US");
        await(() -> events.failure != null);
        assertEquals(409, events.failure);
    }

    @Test
    public void recaptchaTokenIsKeptTwoMinutes() {
        session.manager().allocateTptn("US-512", "captcha-token");
        await(() -> events.allocatedKey != null);
        assertEquals("captcha-token", session.app.appComponents.getTptnManager().getRecaptchaToken());
        assertFalse(session.app.appComponents.getTptnManager().isRecaptchaTokenExpired());
        session.manager().recaptchaTokenTime -= TptnManager.RECAPTCHA_TOKEN_LIFETIME_MS + 1;
        assertTrue(session.app.appComponents.getTptnManager().isRecaptchaTokenExpired());
    }

    static final class Events implements LocaleFetchListener {
        HashMap<String, List<String>> divisions;
        HashMap<String, String> subdivisions;
        final List<String> numbers = new java.util.concurrent.CopyOnWriteArrayList<>();
        volatile String allocatedKey;
        volatile Object failure;

        @Override
        public void onFetchAvailableLocaleSuccess(HashMap<String, List<String>> localesByDivision, HashMap<String, String> localeSubdivisions) {
            subdivisions = localeSubdivisions;
            divisions = localesByDivision;
        }

        @Override
        public void onFetchAvailableLocaleFailure(Object code) {
        }

        @Override
        public void onFetchAvailableLocaleFinish() {
        }

        @Override
        public void onGetNewTptnByLocaleSuccess(String phoneNumber) {
            numbers.add(phoneNumber);
        }

        @Override
        public void onGetNewTptnByLocaleFailure(Object code, String message) {
            failure = code;
        }

        @Override
        public void onGetNewTptnByLocaleIdFinish() {
        }

        @Override
        public void onRecaptchaValidationRequired(String message) {
        }

        @Override
        public void onTptnAllocationSucceeded(String personaId, String requestKey) {
            allocatedKey = requestKey;
        }
    }
}
