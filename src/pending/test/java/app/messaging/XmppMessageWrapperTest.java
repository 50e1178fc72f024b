package app.messaging;

// Waits here until XmppMessageWrapper and what it uses are in the build; then it moves to
// src/test/java. It runs two users' chat connections on the loopback messaging server.

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.messaging.MessagingServer;
import com.gartabex.data.ContactMethod;
import com.gartabex.data.Conversation;
import com.gartabex.data.Message;
import com.gartabex.messaging.MessageWrapper;

@RunWith(RobolectricTestRunner.class)
public class XmppMessageWrapperTest {

    /** Records the wrapper's callbacks in order. */
    static final class Recorder implements MessageWrapper.SendListener {
        final BlockingQueue<String> events = new LinkedBlockingQueue<>();

        String next(String prefix) throws InterruptedException {
            long end = System.currentTimeMillis() + 5000;
            while (System.currentTimeMillis() < end) {
                String e = events.poll(200, TimeUnit.MILLISECONDS);
                if (e != null && e.startsWith(prefix)) {
                    return e;
                }
            }
            return null;
        }

        public void onConnected() { events.add("connected"); }
        public void onDisconnected() { events.add("disconnected"); }
        public void onConnectionStarted() { }
        public void onConnectionError(int c) { events.add("error " + c); }
        public void onTextMessageReceived(String id, String cid, String body, String from, String to) { events.add("text " + id + " " + cid + " " + body + " " + from); }
        public void onMultiMediaMessageReceived(String id, String cid, String body, String from, String to, String u, String s, String m, String a, String k) { }
        public void onGroupMessage(String id, String cid, String body, List<String> ad) { }
        public void onGroupMediaMessage(String id, String cid, String body, List<String> ad, String u, String m, String a, String k) { }
        public void onMessageSent(String id, String cid, String body, List<String> ad) { events.add("group " + id + " " + ad); }
        public void onMessageSent(Message m, Conversation c, HashMap<String, String> map) { events.add("sent " + m.getId()); }
        public void onSendMessageFailed(Conversation c, Message m, int code) { events.add("failed " + m.getId() + " " + code); }
        public void onMessageUnacknowledged(Message m, Conversation c, ArrayList<String> r) { }
        public void onMessageReceipt(String to, String from, String id, boolean read) { events.add("receipt " + id + " " + read); }
        public void onTypingChanged(boolean t, String from, String to) { events.add("typing " + t + " " + from); }
        public void onChatState(MessageWrapper.State s, String from, String to) { }
        public void onConversationChanged(String id) { }
        public void onConversationStatusChanged(Conversation c, int s) { }
        public void onGameInviteReceived(String a, String b, String c, String d, String e, String f, String g, String h, String i, String j) { }
        public void onGameNudgeReceived(String a, String b, String c, String d, String e, String f, String g, String h, String i, String j) { }
        public void onGameAcceptReceived(String a, String b, String c, String d, String e, String f, String g, String h, String i, String j, String k, String l, String m, String n) { }
        public void onSendGroupPolicyViolation(Conversation c, String id, List r, String reason) { }
        public void onConversationSplit(Conversation c, String id, String r, List f, String s) { }
        public void onSendPolicyViolation(Conversation c, String id, String r, String reason) { }
        public void onDebugLog(String a, String b, String c, ArrayList<String> d) { }
        public void onLogEvent(String a, String b, String c, ArrayList d, String e, String f, String g, String h) { }
    }

    private MessagingServer server;

    @Before
    public void setUp() throws Exception {
        server = new MessagingServer();
        server.start(0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A wrapper built as the app start builds it, pointed at the loopback server. */
    private XmppMessageWrapper wrapper(Recorder recorder) {
        // TODO at integration: the app's SettingsStore, analytics and URL builder set to
        // "ws://127.0.0.1:" + server.getPort(), and services set as BaseGartabexApplication does.
        throw new UnsupportedOperationException("wire to the app start's objects");
    }

    @Test
    public void textMessageReachesThePeerAndComesBackWithReceipts() throws Exception {
        Recorder alice = new Recorder();
        Recorder bob = new Recorder();
        XmppMessageWrapper a = wrapper(alice);
        XmppMessageWrapper b = wrapper(bob);
        a.login("alice@chat.test", "token-a");
        b.login("bob@chat.test", "token-b");
        assertNotNull(alice.next("connected"));
        assertNotNull(bob.next("connected"));

        com.gartabex.data.impl.ConversationImpl conversation = null; // alice and bob, id "conv-ab"
        com.gartabex.data.impl.MessageImpl message = null;           // id "m1", text "hello bob"
        a.sendMessage(conversation, message, null);

        assertNotNull(alice.next("sent m1"));
        assertEquals("text m1 conv-ab hello bob alice@chat.test", bob.next("text"));
        assertEquals("receipt m1 false", alice.next("receipt m1"));
        assertEquals("receipt m1 true", alice.next("receipt m1"));
    }

    @Test
    public void sendWithoutConnectionFails() throws Exception {
        Recorder alice = new Recorder();
        XmppMessageWrapper a = wrapper(alice);
        com.gartabex.data.impl.ConversationImpl conversation = null;
        com.gartabex.data.impl.MessageImpl message = null; // id "m2"
        a.sendMessage(conversation, message, null);
        assertEquals("failed m2 1008", alice.next("failed"));
    }
}
