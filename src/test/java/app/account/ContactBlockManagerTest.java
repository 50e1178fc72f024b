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
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import backend.messaging.MessagingEndpoints;
import backend.messaging.MessagingServer;
import telnolor.jaxmpp.core.client.BareJID;
import telnolor.jaxmpp.core.client.JID;
import telnolor.jaxmpp.core.client.xml.XMLException;
import telnolor.jaxmpp.core.client.xmpp.modules.chat.MessageModule;
import telnolor.jaxmpp.j2se.ConnectionConfiguration;
import telnolor.jaxmpp.j2se.Jaxmpp;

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
        ContactBlockManager blocks = (ContactBlockManager) hub().getContactBlockManager();
        ContactManager contacts = (ContactManager) hub().getContactService();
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

    private static Jaxmpp chatClient(String jid, int port) throws Exception {
        Jaxmpp client = new Jaxmpp();
        client.getConnectionConfiguration().setServer("127.0.0.1");
        client.getConnectionConfiguration().setPort(port);
        client.getConnectionConfiguration().setConnectionType(ConnectionConfiguration.ConnectionType.socket);
        client.getProperties().setUserProperty("userBareJid", BareJID.bareJIDInstance(jid));
        client.getProperties().setUserProperty("password", "token-" + jid);
        client.getModulesManager().register(new MessageModule());
        client.login(true);
        return client;
    }

    @Test
    public void aBlockedSendersMessagesAreKeptOut() throws Exception {
        TestBackend.accounts(server).addAccount("dana", "secret4");
        TestBackend.signIn("dana", "secret4");
        ContactBlockManager blocks = (ContactBlockManager) hub().getContactBlockManager();
        Persona dana = hub().getUserService().getUser().getCurrentPersona();
        String danaJid = dana.getJidContactMethod().getAddress();
        ContactMethod spammer = ((ContactManager) hub().getContactService())
                .getOrCreateContactMethod(null, "spam.user@app.example", ContactMethod.ContactMethodType.JID, null, null);
        blocks.setContactMethodsBlocked(Collections.singletonList(spammer), dana, true);
        await(() -> blocks.isBlocked(spammer));

        MessagingServer chat = server.module(MessagingEndpoints.class).messagingServer();
        Jaxmpp inbox = chatClient(danaJid, chat.getPort());
        List<String> received = new CopyOnWriteArrayList<>();
        inbox.getEventBus().addHandler(MessageModule.MessageReceivedHandler.MessageReceivedEvent.class,
                (sessionObject, c, message) -> {
                    try {
                        received.add(message.getBody());
                    } catch (XMLException e) {
                        throw new AssertionError(e);
                    }
                });
        Jaxmpp spam = chatClient("spam.user@app.example", chat.getPort());
        Jaxmpp friend = chatClient("friend@app.example", chat.getPort());
        try {
            spam.getModule(MessageModule.class).createChat(JID.jidInstance(danaJid)).sendMessage("buy now");
            friend.getModule(MessageModule.class).createChat(JID.jidInstance(danaJid)).sendMessage("hello");
            await(() -> received.contains("hello"));
            assertEquals(Collections.singletonList("hello"), received);
        } finally {
            spam.disconnect(true, true);
            friend.disconnect(true, true);
            inbox.disconnect(true, true);
            chat.stop();
        }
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
