package app.conversations;

import static backend.TestBackend.await;
import static backend.TestBackend.hub;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.contacts.ContactManager;
import app.messaging.XmppMessageWrapper;
import backend.BackendServer;
import backend.MediaEndpoints;
import backend.TestBackend;
import backend.messaging.MessagingEndpoints;
import com.gartabex.data.ContactMethod;
import com.gartabex.data.Conversation;
import com.gartabex.data.impl.PendingMultiMediaMessage;
import com.gartabex.multimedia.ImageLoaderService;
import telnolor.jaxmpp.core.client.BareJID;
import telnolor.jaxmpp.core.client.xmpp.modules.game.GameModule;
import telnolor.jaxmpp.core.client.xmpp.stanzas.GameMessage;
import telnolor.jaxmpp.j2se.ConnectionConfiguration;
import telnolor.jaxmpp.j2se.Jaxmpp;

/**
 * Starting the photo game with a player: the picture goes up to the media server and the invite
 * reaches the other player over the messaging replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class RiskyPicGameInviteTest {

    private static BackendServer server;
    private static int messagingPort;

    @BeforeClass
    public static void startServers() throws Exception {
        server = TestBackend.start();
        messagingPort = server.module(MessagingEndpoints.class).messagingServer().getPort();
    }

    @AfterClass
    public static void stopServers() {
        TestBackend.stop(server);
    }

    @Test
    public void anInviteWithThePictureReachesTheOtherPlayer() throws Exception {
        TestBackend.accounts(server).addAccount("hank", "secret8");
        TestBackend.signIn("hank", "secret8");
        ConversationController controller = (ConversationController) hub().getConversationController();
        XmppMessageWrapper wrapper = (XmppMessageWrapper) controller.messageWrapper;
        controller.foreground = true;
        controller.sendQueuedMessages(hub().getUserService().getUser().getCurrentPersona());
        await(wrapper::isConnected);

        AtomicReference<GameMessage> invite = new AtomicReference<>();
        Jaxmpp bob = new Jaxmpp();
        bob.getConnectionConfiguration().setServer("127.0.0.1");
        bob.getConnectionConfiguration().setPort(messagingPort);
        bob.getConnectionConfiguration().setConnectionType(ConnectionConfiguration.ConnectionType.socket);
        bob.getProperties().setUserProperty("userBareJid", BareJID.bareJIDInstance("bob@app.example"));
        bob.getProperties().setUserProperty("password", "token-bob");
        bob.getModulesManager().register(new GameModule());
        bob.getEventBus().addHandler(GameModule.GameMessageReceivedHandler.GameMessageReceivedEvent.class,
                (sessionObject, action, stanza) -> invite.set(stanza));
        bob.login(true);
        try {
            ContactMethod player = ((ContactManager) hub().getContactService())
                    .getOrCreateContactMethod(null, "bob@app.example", ContactMethod.ContactMethodType.JID, null, null);
            Conversation conversation = controller.getOrCreateConversation(player);
            String picture = server.module(MediaEndpoints.class).store(png(), "image/png");

            controller.sendGameInvite(conversation,
                    new PendingMultiMediaMessage(picture, ImageLoaderService.MultiMediaAssetType.Game, "image/jpeg"));
            await(() -> invite.get() != null);

            assertEquals(GameMessage.Action.INVITE, invite.get().getAction());
            assertEquals("RISKYPIC", invite.get().getId());
            assertEquals("hank@app.example", invite.get().getFrom().getBareJid().toString());
            assertTrue(invite.get().getImageUrl().startsWith(server.baseUrl() + "md/media/"));
            assertTrue(!invite.get().getImageUrl().equals(picture));
        } finally {
            bob.disconnect(true, true);
        }
    }

    private static byte[] png() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", bytes);
        return bytes.toByteArray();
    }
}
