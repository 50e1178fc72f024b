package com.gartabex.android.fragment;

import static backend.TestBackend.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.account.ContactBlockManager;
import app.conversations.ChatSession;
import app.messaging.XmppMessageWrapper;
import com.gartabex.android.AppHost;
import com.gartabex.data.Conversation;
import com.lorlavel.textplus.R;

/** The send checks and the failed send on the conversation screen, with two users on the chat server. */
@RunWith(RobolectricTestRunner.class)
public class ConversationScreenSendChecksTest {

    @BeforeClass
    public static void startServers() throws Exception {
        ChatSession.start("ann", "bob");
    }

    @AfterClass
    public static void stopServers() {
        ChatSession.stop();
    }

    /** bob gets blocked (the block list synced from elsewhere) while the screen is open: the text is held and the unblock dialog asks. */
    @Test
    public void textToABlockedRecipientIsHeldAndAsksToUnblock() {
        ChatSession.signIn("ann");
        List<Object[]> bobCalls = new CopyOnWriteArrayList<>();
        XmppMessageWrapper bob = ChatSession.peer("bob@app.example", bobCalls);
        Conversation conversation = ChatSession.controller().getOrCreateConversation(
                ChatSession.app().appComponents.contactManager.getContactMethod("bob@app.example"));
        ConversationFragment screen = ChatSession.open(conversation);
        ((ContactBlockManager) ChatSession.app().appComponents.getContactBlockManager())
                .markBlocked(Collections.singletonList("bob@app.example"));

        screen.inputMessage.setText("held for bob");
        // the screen hides its input bar once the block is known, so the send is not a user's tap here
        screen.sendButton.performClick();

        ChatSession.await(() -> shown(screen.requireActivity(),
                BaseBlockingFragment.TAG_DIALOG_UNBLOCKING_CONFIRMATION_COMPOSE_SOLO) != null);
        assertEquals(3, screen.getBlockedMessage().getMessageStatus());
        assertFalse(bobCalls.stream().anyMatch(c -> c[0].equals("onTextMessageReceived")));
        bob.disconnectClient();
    }

    private static int received(List<Object[]> calls) {
        return (int) calls.stream().filter(c -> c[0].equals("onTextMessageReceived")).count();
    }

    /** The network, and with it ann's chat connection, drop; her text is marked failed and the error bar offers resend; a resend tapped while still offline does not queue it twice: once the connection is back the text reaches bob once. */
    @Test
    public void failedSendShowsTheErrorBarAndGoesOutOnceWhenTheConnectionIsBack() {
        ChatSession.signIn("ann");
        List<Object[]> bobCalls = new CopyOnWriteArrayList<>();
        XmppMessageWrapper bob = ChatSession.peer("bob@app.example", bobCalls);
        Conversation conversation = ChatSession.controller().getOrCreateConversation(
                ChatSession.app().appComponents.contactManager.getContactMethod("bob@app.example"));
        ConversationFragment screen = ChatSession.open(conversation);
        XmppMessageWrapper ann = (XmppMessageWrapper) ChatSession.controller().messageWrapper;
        ChatSession.network(false);
        ann.disconnectClient();
        AppHost.idleMoment();

        screen.inputMessage.setText("sent while down");
        AppHost.tap(screen.sendButton);
        ChatSession.await(() -> screen.conversationRecycler.findViewById(R.id.message_status_textView) != null
                && screen.conversationRecycler.findViewById(R.id.message_status_textView).getVisibility() == View.VISIBLE);
        assertEquals(3, conversation.getMessages().get(0).getMessageStatus());
        AppHost.tap(screen.conversationRecycler.findViewById(R.id.message_status_textView));
        assertEquals(View.VISIBLE, screen.getMessageErrorBottomView().getVisibility());
        // resend tapped while still offline
        AppHost.tap(screen.getResendMessageErrorBottomView());
        AppHost.idleMoment();

        ChatSession.network(true);
        ChatSession.await(() -> ann.isConnected() && received(bobCalls) == 1 && conversation.getMessages().get(0).getMessageStatus() != 3);
        ChatSession.await(() -> ChatSession.chat.pendingFor("bob@app.example") == 0);
        // every send queued before has run once this one does; then give a second copy time to arrive
        AtomicBoolean drained = new AtomicBoolean();
        ChatSession.controller().messageExecutor.execute(() -> drained.set(true));
        ChatSession.await(drained::get);
        long settle = System.currentTimeMillis() + 500;
        ChatSession.await(() -> System.currentTimeMillis() > settle);

        Object[] text = bobCalls.stream().filter(c -> c[0].equals("onTextMessageReceived")).findFirst().get();
        assertEquals("sent while down", text[3]);
        assertEquals(1, received(bobCalls));
        assertEquals(1, ChatSession.chat.getHistory().all().size());
        assertEquals(1, conversation.getMessages().size());
        bob.disconnectClient();
    }
}
