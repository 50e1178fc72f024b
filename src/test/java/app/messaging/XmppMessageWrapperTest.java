package app.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.analytics.AnalyticsTracker;
import app.calllog.AppPreferences;
import app.main.MainThreadExecutor;
import app.network.ServiceUrlBuilder;
import backend.messaging.MessagingServer;
import com.gartabex.android.AppHost;
import com.gartabex.android.GartaBexApplication;
import com.gartabex.android.analytics.NPAnalyticsWrapperImpl;
import com.gartabex.data.ContactMethod;
import com.gartabex.data.impl.ContactMethodImpl;
import com.gartabex.data.impl.ConversationImpl;
import com.gartabex.data.impl.MessageImpl;
import com.gartabex.messaging.MessageWrapper;

/**
 * Two users on the messaging replacement: a text one sends through XmppMessageWrapper reaches the
 * other's wrapper, as the conversation controller hears it.
 */
@RunWith(RobolectricTestRunner.class)
public class XmppMessageWrapperTest {

    private MessagingServer server;
    private XmppMessageWrapper alice;
    private XmppMessageWrapper bob;
    private final List<Object[]> bobReceived = new CopyOnWriteArrayList<>();
    private final List<Object[]> aliceFailed = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = new MessagingServer();
        int port = server.start(0);
        alice = wrapper(port, null, aliceFailed);
        bob = wrapper(port, bobReceived, null);
    }

    @After
    public void tearDown() {
        alice.disconnectClient();
        bob.disconnectClient();
        server.stop();
    }

    @Test
    public void textSentByOneUserReachesTheOther() throws Exception {
        alice.login("alice@chat.test", "secret");
        bob.login("bob@chat.test", "secret");
        waitFor(() -> alice.isConnected() && bob.isConnected());

        ConversationImpl conversation = new ConversationImpl("thread-1", 1, null);
        conversation.addContactMethodToConversation(
                new ContactMethodImpl("bob@chat.test", ContactMethod.ContactMethodType.JID, null, null));
        alice.sendMessage(conversation, new MessageImpl("m-1", "thread-1", null, "hello bob", true), null);
        waitFor(() -> !bobReceived.isEmpty());

        // onTextMessageReceived(messageId, conversationId, body, from, to)
        Object[] received = bobReceived.get(0);
        assertEquals("m-1", received[0]);
        assertEquals("thread-1", received[1]);
        assertEquals("hello bob", received[2]);
        assertEquals("alice@chat.test", received[3]);
    }

    @Test
    public void sendWhileDisconnectedFailsForResend() throws Exception {
        ConversationImpl conversation = new ConversationImpl("thread-2", 1, null);
        conversation.addContactMethodToConversation(
                new ContactMethodImpl("bob@chat.test", ContactMethod.ContactMethodType.JID, null, null));
        alice.sendMessage(conversation, new MessageImpl("m-2", "thread-2", null, "lost", true), null);

        // onSendMessageFailed(conversation, message, errorCode): the message is kept for a resend
        assertEquals(1, aliceFailed.size());
        assertEquals(1008, aliceFailed.get(0)[2]);
    }

    private XmppMessageWrapper wrapper(int port, List<Object[]> received, List<Object[]> failed) {
        Context context = RuntimeEnvironment.getApplication();
        ServiceUrlBuilder urls = new ServiceUrlBuilder();
        urls.xmppUrl = "127.0.0.1:" + port;
        AnalyticsTracker tracker = new NPAnalyticsWrapperImpl(context);
        XmppMessageWrapper wrapper = new XmppMessageWrapper(context, new AppPreferences(context), tracker, urls,
                new MainThreadExecutor(new Handler(Looper.getMainLooper())));
        wrapper.services = ((GartaBexApplication) context).appComponents;
        wrapper.listeners.add(Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{MessageWrapper.SendListener.class}, (proxy, method, args) -> {
                    if (received != null && method.getName().equals("onTextMessageReceived")) {
                        received.add(args);
                    } else if (failed != null && method.getName().equals("onSendMessageFailed")) {
                        failed.add(args);
                    }
                    return defaultValue(method.getReturnType());
                }));
        return wrapper;
    }

    private static Object defaultValue(Class<?> type) {
        return type == boolean.class ? (Object) Boolean.FALSE : type == int.class ? (Object) 0 : type == long.class ? (Object) 0L : null;
    }

    private interface Condition {
        boolean holds();
    }

    private static void waitFor(Condition condition) {
        assertTrue(AppHost.idleUntil(condition::holds, 30_000));
    }
}
