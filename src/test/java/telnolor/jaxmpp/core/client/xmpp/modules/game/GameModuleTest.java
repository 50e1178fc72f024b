package telnolor.jaxmpp.core.client.xmpp.modules.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import backend.messaging.MessagingServer;
import telnolor.jaxmpp.core.client.BareJID;
import telnolor.jaxmpp.core.client.JID;
import telnolor.jaxmpp.core.client.xmpp.stanzas.GameMessage;
import telnolor.jaxmpp.core.client.xmpp.stanzas.StanzaType;
import telnolor.jaxmpp.j2se.ConnectionConfiguration;
import telnolor.jaxmpp.j2se.Jaxmpp;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GameModuleTest {

    private MessagingServer server;
    private Jaxmpp alice;
    private Jaxmpp bob;

    @Before
    public void setUp() throws Exception {
        server = new MessagingServer();
        int port = server.start(0);
        alice = client("alice@chat.test", port);
        bob = client("bob@chat.test", port);
    }

    @After
    public void tearDown() throws Exception {
        alice.disconnect(true, true);
        bob.disconnect(true, true);
        server.stop();
    }

    private static Jaxmpp client(String jid, int port) throws Exception {
        return client(jid, port, null);
    }

    private static Jaxmpp client(String jid, int port, GameModule.GameMessageReceivedHandler handler) throws Exception {
        Jaxmpp client = new Jaxmpp();
        client.getConnectionConfiguration().setServer("127.0.0.1");
        client.getConnectionConfiguration().setPort(port);
        client.getConnectionConfiguration().setConnectionType(ConnectionConfiguration.ConnectionType.socket);
        client.getProperties().setUserProperty("userBareJid", BareJID.bareJIDInstance(jid));
        client.getProperties().setUserProperty("password", "token-" + jid);
        client.getModulesManager().register(new GameModule());
        if (handler != null) {
            client.getEventBus().addHandler(GameModule.GameMessageReceivedHandler.GameMessageReceivedEvent.class, handler);
        }
        client.login(true);
        return client;
    }

    @Test
    public void gameInviteReachesThePeer() throws Exception {
        CountDownLatch received = new CountDownLatch(1);
        AtomicReference<GameMessage> invite = new AtomicReference<>();
        bob.getEventBus().addHandler(GameModule.GameMessageReceivedHandler.GameMessageReceivedEvent.class,
                (sessionObject, action, stanza) -> {
                    invite.set(stanza);
                    received.countDown();
                });

        GameMessage message = GameMessage.create();
        message.setTo(JID.jidInstance("bob@chat.test"));
        message.setType(StanzaType.chat);
        message.setGameData(GameMessage.Action.INVITE, "game-1", "session-1", "http://127.0.0.1/img", "key");
        alice.getModule(GameModule.class).sendGameMessage(message);

        assertTrue(received.await(5, TimeUnit.SECONDS));
        assertEquals(GameMessage.Action.INVITE, invite.get().getAction());
        assertEquals("game-1", invite.get().getId());
        assertEquals("session-1", invite.get().getSessionId());
        assertEquals("alice@chat.test", invite.get().getFrom().getBareJid().toString());
    }

    @Test
    public void gameMessageWaitsForAPeerWhoIsNotConnected() throws Exception {
        GameMessage message = GameMessage.create();
        message.setTo(JID.jidInstance("carol@chat.test"));
        message.setType(StanzaType.chat);
        message.setGameData(GameMessage.Action.NUDGE, "game-2", "session-2");
        alice.getModule(GameModule.class).sendGameMessage(message);

        CountDownLatch received = new CountDownLatch(1);
        AtomicReference<GameMessage.Action> action = new AtomicReference<>();
        Jaxmpp carol = client("carol@chat.test", server.getPort(), (sessionObject, a, stanza) -> {
            action.set(a);
            received.countDown();
        });
        try {
            assertTrue(received.await(5, TimeUnit.SECONDS));
            assertEquals(GameMessage.Action.NUDGE, action.get());
        } finally {
            carol.disconnect(true, true);
        }
    }
}
