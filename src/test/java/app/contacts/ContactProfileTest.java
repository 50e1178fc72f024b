package app.contacts;

import static app.contacts.ContactsTabTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import backend.TestBackend;
import com.gartabex.data.Contact;
import com.gartabex.data.ContactMethod;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The contact profile opens a contact by its lookup key and shows its numbers and e-mails.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactProfileTest {

    @Test
    public void theProfileFindsTheLoadedContactWithItsNumberAndEmail() {
        DeviceContacts.install().add(7, "lk-eve", "Eve Example", "+12025550107", "eve@example.com");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        ContactManager contacts = (ContactManager) TestBackend.hub().getAlarmService();
        contacts.syncContacts(true, false);
        await(contacts::isContactsLoaded);

        Contact eve = contacts.getContactByLookupKey("lk-eve");
        assertSame(contacts.contacts.get(0), eve);
        List<ContactMethod.ContactMethodType> types = new ArrayList<>();
        for (ContactMethod method : eve.getContactMethods()) {
            types.add(method.getContactMethodType());
        }
        assertEquals(2, types.size());
        assertEquals(true, types.contains(ContactMethod.ContactMethodType.PSTN_MOBILE));
        assertEquals(true, types.contains(ContactMethod.ContactMethodType.EMAIL));
    }
}
