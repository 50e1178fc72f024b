package app.account;

import static backend.TestBackend.await;
import static backend.TestBackend.hub;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.auth.BlockingDialogListener;
import app.contacts.ContactManager;

import backend.BackendServer;
import backend.TestBackend;
import backend.contacts.ContactEndpoints;

import com.gartabex.data.ContactMethod;
import com.gartabex.data.Persona;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.Collections;

/**
 * Blocking and unblocking a number: the backend keeps the block list and the app's block manager
 * answers isBlocked from what the backend accepted.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactBlockManagerTest {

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
    public void aBlockedNumberIsBlockedUntilItIsUnblocked() {
        TestBackend.accounts(server).addAccount("carol", "secret3");
        TestBackend.signIn("carol", "secret3");
        ContactBlockManager blocks = (ContactBlockManager) hub().getScheduler();
        ContactManager contacts = (ContactManager) hub().getAlarmService();
        Persona carol = hub().getUserService().getUser().getCurrentPersona();
        ContactMethod spammer = contacts.getOrCreateContactMethod(null, "+12025550166", ContactMethod.ContactMethodType.PSTN_MOBILE, null, null);
        int[] results = new int[2];
        blocks.listeners.add(new Counting(results));

        blocks.setContactMethodsBlocked(Collections.singletonList(spammer), carol, true);
        await(() -> results[0] == 1);
        assertTrue(blocks.isBlocked(spammer));
        assertEquals(1, server.module(ContactEndpoints.class).blockedBy(carol.getJidContactMethod().getAddress()).size());

        blocks.setContactMethodsBlocked(Collections.singletonList(spammer), carol, false);
        await(() -> results[1] == 1);
        assertFalse(blocks.isBlocked(spammer));
        assertTrue(server.module(ContactEndpoints.class).blockedBy(carol.getJidContactMethod().getAddress()).isEmpty());
    }

    /** Counts block and unblock successes. */
    private static final class Counting implements BlockingDialogListener {
        private final int[] results;

        Counting(int[] results) {
            this.results = results;
        }

        @Override
        public void onBlockingContactMethodSuccess() {
            results[0]++;
        }

        @Override
        public void onUnblockingContactMethodSuccess() {
            results[1]++;
        }

        @Override
        public void onBlockingContactMethodFailed(int errorCode, int responseCode) {
        }
    }
}
