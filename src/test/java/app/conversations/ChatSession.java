package app.conversations;


import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import androidx.recyclerview.widget.RecyclerView;

import app.main.MainThreadExecutor;
import app.messaging.XmppMessageWrapper;
import app.network.ConnectivityMonitor;
import backend.AccountEndpoints;
import backend.BackendServer;
import backend.messaging.MessagingEndpoints;
import backend.messaging.MessagingServer;
import com.gartabex.android.AppHost;
import com.gartabex.android.GartaBexApplication;
import com.gartabex.android.activity.ConversationActivity;
import com.gartabex.android.activity.HomeActivity;
import com.gartabex.android.fragment.ConversationFragment;
import com.gartabex.android.analytics.NPAnalyticsWrapperImpl;
import com.gartabex.data.ContactMethod;
import com.gartabex.data.Conversation;
import com.gartabex.data.impl.ContactMethodImpl;
import com.gartabex.data.impl.ConversationImpl;
import com.gartabex.data.impl.MessageImpl;
import com.gartabex.messaging.MessageWrapper;
import com.lorlavel.textplus.R;

/**
 * The messaging tests' setup: the backend replacement with its chat server on loopback, the app's
 * URL setting pointed at both before the app starts (start() in @BeforeClass), the app signed in
 * as one user, and a second user's chat connection built as the app builds its own.
 */
public final class ChatSession {

    /** How the JVM reaches servers while the phone is online. */
    private static final ProxySelector ONLINE = ProxySelector.getDefault();
    public static BackendServer backend;
    public static MessagingServer chat;
    /** This test's chat connections (the app's and the peers'); the next sign-in closes them. */
    private static final List<XmppMessageWrapper> connections = new ArrayList<>();

    private ChatSession() {
    }

    public static void start(String... users) throws Exception {
        backend = new BackendServer().start(0);
        chat = backend.module(MessagingEndpoints.class).messagingServer();
        System.setProperty("gartabex.backend.url", backend.baseUrl());
        System.setProperty("gartabex.xmpp.url", backend.module(MessagingEndpoints.class).xmppUrl());
        int line = 100;
        for (String user : users) {
            // each user has an own number (a persona without one is asked to pick one before sending)
            Map<String, Object> tptn = new LinkedHashMap<>();
            tptn.put("id", "t-" + user);
            tptn.put("phoneNumber", "+1212555" + (line++));
            tptn.put("country", "US");
            tptn.put("status", "ALLOCATED");
            backend.module(AccountEndpoints.class).addAccount(user, "secret1").persona.tptns.add(tptn);
        }
    }

    public static void stop() {
        ProxySelector.setDefault(ONLINE);
        closeConnections();
        System.clearProperty("gartabex.backend.url");
        System.clearProperty("gartabex.xmpp.url");
        backend.stop();
        chat.stop();
    }

    public static GartaBexApplication app() {
        return (GartaBexApplication) RuntimeEnvironment.getApplication();
    }

    public static ConversationController controller() {
        return app().appComponents.messagingService;
    }

    /** An earlier test's connection left reconnecting would take this test's place on the chat server. */
    private static void closeConnections() {
        for (XmppMessageWrapper connection : connections) {
            connection.autoReconnect.set(false);
            connection.disconnectClient();
        }
        connections.clear();
    }

    /** Signs the app in as the user through the landing and login screens, and waits for its chat login; returns the home screen. */
    public static HomeActivity signIn(String username) {
        closeConnections();
        HomeActivity home = AppHost.signIn(username, "secret1");
        connections.add((XmppMessageWrapper) controller().messageWrapper);
        return home;
    }

    /** Another user's chat connection; its listener calls go to calls (method name, then arguments). */
    public static XmppMessageWrapper peer(String bareJid, List<Object[]> calls) {
        XmppMessageWrapper wrapper = new XmppMessageWrapper(app(), app().appComponents.storage,
                new NPAnalyticsWrapperImpl(app()), app().urlConfig, new MainThreadExecutor(new Handler(Looper.getMainLooper())));
        wrapper.services = app().appComponents;
        new ConnectivityMonitor(app(), wrapper);
        wrapper.listeners.add(Proxy.newProxyInstance(ChatSession.class.getClassLoader(),
                new Class<?>[]{MessageWrapper.SendListener.class}, (proxy, method, args) -> {
                    Object[] call = new Object[(args == null ? 0 : args.length) + 1];
                    call[0] = method.getName();
                    if (args != null) {
                        System.arraycopy(args, 0, call, 1, args.length);
                    }
                    calls.add(call);
                    Class<?> type = method.getReturnType();
                    return type == boolean.class ? (Object) Boolean.FALSE : type == int.class ? (Object) 0 : type == long.class ? (Object) 0L : null;
                }));
        wrapper.login(bareJid, "peer-token");
        await(wrapper::isConnected);
        connections.add(wrapper);
        return wrapper;
    }

    /** Opens the conversation screen on the conversation, as the inbox does. */
    public static ConversationFragment open(Conversation conversation) {
        Intent intent = new Intent(app(), ConversationActivity.class)
                .putExtra(ConversationActivity.BUNDLE_CONVERSATION_ID, conversation.getId());
        ConversationActivity activity = Robolectric.buildActivity(ConversationActivity.class, intent).setup().get();
        return (ConversationFragment) activity.getSupportFragmentManager().findFragmentByTag(ConversationFragment.TAG);
    }

    /**
     * The peer (a connection from peer()) texts the signed-in user, who opens the conversation it
     * started from the inbox on the home screen (a conversation screen with no messages closes itself).
     */
    public static ConversationFragment openFromInbox(HomeActivity home, XmppMessageWrapper peer, String peerJid, String userJid, String text) {
        String id = ConversationImpl.sortAndGenerateConversationIdFromJids(Arrays.asList(peerJid, userJid));
        ConversationImpl peerSide = new ConversationImpl(id, 1, null);
        peerSide.addContactMethodToConversation(new ContactMethodImpl(userJid, ContactMethod.ContactMethodType.JID, null, null));
        peer.sendMessage(peerSide, new MessageImpl(peerJid + text.hashCode(), id, null, text, true), null);
        RecyclerView inbox = home.findViewById(R.id.list);
        await(() -> inbox.findViewHolderForAdapterPosition(0) != null);
        AppHost.tap(inbox.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.root_item_view));
        return (ConversationFragment) ((ConversationActivity) AppHost.follow(home, 2000)).getSupportFragmentManager()
                .findFragmentByTag(ConversationFragment.TAG);
    }

    /**
     * The device's Wi-Fi goes up or down, and the app hears of it as from the system; offline, the
     * app's chat logins cannot reach the chat server (the host's Wi-Fi down does not cut loopback,
     * where the peers stay connected).
     */
    public static void network(boolean up) {
        int chatPort = chat.getPort();
        ProxySelector.setDefault(up ? ONLINE : new ProxySelector() {
            @Override
            public List<java.net.Proxy> select(URI uri) {
                return uri.getPort() == chatPort ? List.of(new java.net.Proxy(java.net.Proxy.Type.SOCKS, new InetSocketAddress(InetAddress.getLoopbackAddress(), 1)))
                        : ONLINE.select(uri);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        AppHost.wifi(up);
    }

    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            AppHost.idleMoment();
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
}
