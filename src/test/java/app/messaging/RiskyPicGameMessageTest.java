package app.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.calllog.AppPreferences;
import app.main.MainThreadExecutor;
import app.network.ServiceUrlBuilder;
import backend.messaging.MessagingServer;
import com.gartabex.android.GartaBexApplication;
import com.gartabex.android.analytics.NPAnalyticsWrapperImpl;
import com.gartabex.data.ContactMethod;
import com.gartabex.data.GameMessage;
import com.gartabex.data.impl.ContactMethodImpl;
import com.gartabex.data.impl.ConversationImpl;
import com.gartabex.data.impl.GameMessageImpl;
import com.gartabex.messaging.MessageWrapper;

/**
 * The photo game over the messaging replacement: one player's invite reaches the other player as a
 * game invite with its game, session and picture.
 */
@RunWith(RobolectricTestRunner.class)
public class RiskyPicGameMessageTest {

    private MessagingServer server;
    private XmppMessageWrapper alice;
    private XmppMessageWrapper bob;
    private final List<Object[]> bobInvites = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = new MessagingServer();
        int port = server.start(0);
        alice = wrapper(port);
        bob = wrapper(port);
        bob.listeners.add(Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{MessageWrapper.SendListener.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onGameInviteReceived")) {
                        bobInvites.add(args);
                    }
                    return defaultValue(method.getReturnType());
                }));
    }

    @After
    public void tearDown() {
        alice.disconnectClient();
        bob.disconnectClient();
        server.stop();
    }

    @Test
    public void anInviteReachesTheOtherPlayer() throws Exception {
        alice.login("alice@chat.test", "secret");
        bob.login("bob@chat.test", "secret");
        waitFor(() -> alice.isConnected() && bob.isConnected());

        ConversationImpl conversation = new ConversationImpl("thread-game", 1, null);
        conversation.addContactMethodToConversation(
                new ContactMethodImpl("bob@chat.test", ContactMethod.ContactMethodType.JID, null, null));
        GameMessage invite = new GameMessageImpl(GameMessage.Action.INVITE, "g-1", "thread-game", null, "", true,
                "RISKYPIC", "session-1", "http://127.0.0.1/media/pic.jpg", "", "Game", "image/jpeg");
        alice.sendGameMessage(conversation, invite);
        waitFor(() -> !bobInvites.isEmpty());

        // onGameInviteReceived(messageId, from, to, text, gameId, sessionId, imageUrl, ...)
        Object[] received = bobInvites.get(0);
        assertEquals("alice@chat.test", received[1]);
        assertEquals("RISKYPIC", received[4]);
        assertEquals("session-1", received[5]);
        assertEquals("http://127.0.0.1/media/pic.jpg", received[6]);
    }

    private XmppMessageWrapper wrapper(int port) {
        Context context = RuntimeEnvironment.getApplication();
        ServiceUrlBuilder urls = new ServiceUrlBuilder();
        urls.xmppUrl = "127.0.0.1:" + port;
        XmppMessageWrapper wrapper = new XmppMessageWrapper(context, new AppPreferences(context),
                new NPAnalyticsWrapperImpl(context), urls, new MainThreadExecutor(new Handler(Looper.getMainLooper())));
        wrapper.services = ((GartaBexApplication) context).appComponents;
        return wrapper;
    }

    private static Object defaultValue(Class<?> type) {
        if (type == boolean.class) {
            return Boolean.FALSE;
        }
        if (type == int.class) {
            return 0;
        }
        return type == long.class ? (Object) 0L : null;
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.getAsBoolean());
    }
}
