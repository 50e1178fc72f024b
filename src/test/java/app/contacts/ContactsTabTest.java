package app.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import com.gartabex.data.Contact;
import com.gartabex.data.ContactMethod;
import com.gartabex.data.Persona;

import app.contacts.api.ContactListener;

import backend.TestBackend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The contacts tab's data: the device address book read through the app's contact manager.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsTabTest {

    private ContactManager contacts;
    private final Events events = new Events();

    @Before
    public void setUp() {
        DeviceContacts.install()
                .add(1, "lk-zoe", "Zoe Zed", "+12025550101", null)
                .add(2, "lk-adam", "adam Ant", "+12025550102", "adam@example.com");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        contacts = (ContactManager) TestBackend.hub().getAlarmService();
        contacts.addListener(events);
    }

    @Test
    public void syncReadsTheAddressBookSortedByNameWithEachContactsMethods() {
        contacts.syncContacts(true, false);
        await(() -> events.updated != null && events.updated.size() == 2);

        assertEquals("adam Ant", events.updated.get(0).getDisplayName());
        assertEquals("Zoe Zed", events.updated.get(1).getDisplayName());
        List<String> adams = new ArrayList<>();
        for (ContactMethod method : events.updated.get(0).getContactMethods()) {
            adams.add(method.getAddress());
        }
        assertTrue(adams.contains("+12025550102"));
        assertTrue(adams.contains("adam@example.com"));
        assertTrue(contacts.isContactsLoaded());
    }

    @Test
    public void aContactIsFoundByItsNumberAfterTheSync() {
        contacts.syncContacts(true, false);
        await(() -> contacts.isContactsLoaded());

        ContactMethod zoe = contacts.findContactMethod("+12025550101");
        assertNotNull(zoe);
        assertEquals("lk-zoe", zoe.getContact().getContactLookupKey());
    }

    static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** What the contact manager reported to a screen. */
    static final class Events implements ContactListener {
        volatile List<Contact> loaded;
        volatile List<Contact> updated;
        volatile List<ContactMethod> favorites;
        volatile Persona searched;
        volatile boolean searchFinished;

        @Override
        public void onContactsLoaded(List<Contact> contacts) {
            loaded = new ArrayList<>(contacts);
        }

        @Override
        public void onContactsUpdated(List<Contact> contacts) {
            updated = new ArrayList<>(contacts);
        }

        @Override
        public void onContactUpdated(Contact contact) {
        }

        @Override
        public void onContactMethodUpdated(ContactMethod contactMethod) {
        }

        @Override
        public void onFavoritesContactsLoaded(List<ContactMethod> favoriteContacts) {
            favorites = new ArrayList<>(favoriteContacts);
        }

        @Override
        public void onFavoritesUpdated() {
        }

        @Override
        public void onFrequentPeopleLoaded(List<ContactMethod> frequentPeople) {
        }

        @Override
        public void onPersonasLoaded(List<Persona> personas) {
        }

        @Override
        public void onSearchFinished(Persona persona, ContactMethod matchedNumber) {
            searched = persona;
            searchFinished = true;
        }
    }
}
