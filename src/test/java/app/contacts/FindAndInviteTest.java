package app.contacts;

import static backend.TestBackend.await;
import static backend.TestBackend.hub;
import static org.junit.Assert.assertEquals;

import backend.BackendServer;
import backend.TestBackend;
import backend.contacts.ContactEndpoints;

import app.contacts.api.ContactListener;
import com.gartabex.data.Contact;
import com.gartabex.data.ContactMethod;
import com.gartabex.data.Persona;
import com.gartabex.data.User;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.List;

/**
 * Finding a user by username and inviting a friend by SMS, both through the backend.
 */
@RunWith(RobolectricTestRunner.class)
public class FindAndInviteTest {

    private static BackendServer server;

    @BeforeClass
    public static void startBackend() throws IOException {
        server = TestBackend.start();
    }

    @AfterClass
    public static void stopBackend() {
        server.stop();
    }

    @Test
    public void searchingAUsernameFindsThatUsersPersona() {
        TestBackend.accounts(server).addAccount("alice", "secret1");
        TestBackend.accounts(server).addAccount("bob", "secret2");
        TestBackend.signIn("alice", "secret1");
        ContactManager contacts = (ContactManager) hub().getContactService();
        Events events = new Events();
        contacts.addListener(events);

        contacts.executor.execute(new MatchContactTask(contacts, "bob"));
        await(() -> events.searchFinished);

        assertEquals("bob", events.searched.getUserName());
    }

    @Test
    public void anSmsInviteReachesTheInviteEndpoint() {
        TestBackend.accounts(server).addAccount("dora", "secret4");
        TestBackend.signIn("dora", "secret4");
        InviteManagerImpl invites = (InviteManagerImpl) hub().getInviteManager();
        User dora = hub().getUserService().getUser();

        invites.sendInvite("+12025550199", "Join me", dora, "Dialer", "Dialer");
        ContactEndpoints backend = server.module(ContactEndpoints.class);
        await(() -> !backend.invites.isEmpty());

        assertEquals("+12025550199", backend.invites.values().iterator().next().get(0)
                .getAsJsonArray("invites").get(0).getAsJsonObject().get("phone").getAsString());
    }

    /** What the contact manager reported of a search. */
    static final class Events implements ContactListener {
        volatile Persona searched;
        volatile boolean searchFinished;

        @Override
        public void onContactsLoaded(List<Contact> contacts) {
        }

        @Override
        public void onContactsUpdated(List<Contact> contacts) {
        }

        @Override
        public void onContactUpdated(Contact contact) {
        }

        @Override
        public void onContactMethodUpdated(ContactMethod contactMethod) {
        }

        @Override
        public void onFavoritesContactsLoaded(List<ContactMethod> favoriteContacts) {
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
