package com.gartabex.android.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;


import android.view.View;
import android.widget.TextView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.conversations.ChatSession;
import app.messaging.XmppMessageWrapper;
import com.gartabex.android.AppHost;
import com.gartabex.data.Conversation;
import com.lorlavel.textplus.R;

@RunWith(RobolectricTestRunner.class)
public class ConversationFragmentTest {

    @BeforeClass
    public static void startServers() throws Exception {
        ChatSession.start("ann", "bob");
    }

    @AfterClass
    public static void stopServers() {
        ChatSession.stop();
    }

    /** ann opens her conversation with bob, types a text and taps send; it reaches bob. */
    @Test
    public void textTypedOnTheScreenReachesThePeer() {
        ChatSession.signIn("ann");
        List<Object[]> bobCalls = new CopyOnWriteArrayList<>();
        XmppMessageWrapper bob = ChatSession.peer("bob@app.example", bobCalls);
        Conversation conversation = ChatSession.controller().getOrCreateConversation(
                ChatSession.app().appComponents.contactManager.getContactMethod("bob@app.example"));
        ConversationFragment screen = ChatSession.open(conversation);

        screen.inputMessage.setText("typed for bob");
        AppHost.tap(screen.sendButton);

        ChatSession.await(() -> bobCalls.stream().anyMatch(c -> c[0].equals("onTextMessageReceived")));
        Object[] received = bobCalls.stream().filter(c -> c[0].equals("onTextMessageReceived")).findFirst().get();
        assertEquals("typed for bob", received[3]);
        assertEquals("", screen.inputMessage.getText().toString());
        bob.disconnectClient();
    }

    /** ann sends bob two texts; the send status shows under the newer one, at the foot of the conversation. */
    @Test
    public void statusShowsUnderTheNewestText() {
        ChatSession.signIn("ann");
        List<Object[]> bobCalls = new CopyOnWriteArrayList<>();
        XmppMessageWrapper bob = ChatSession.peer("bob@app.example", bobCalls);
        Conversation conversation = ChatSession.controller().getOrCreateConversation(
                ChatSession.app().appComponents.contactManager.getContactMethod("bob@app.example"));
        ConversationFragment screen = ChatSession.open(conversation);

        for (String text : new String[] {"first of two", "second of two"}) {
            screen.inputMessage.setText(text);
            AppHost.tap(screen.sendButton);
            ChatSession.await(() -> bobCalls.stream().anyMatch(c -> c[0].equals("onTextMessageReceived") && text.equals(c[3])));
        }

        AppHost.idleUntil(() -> !status(screen, "second of two").isEmpty(), 10000);
        assertFalse(status(screen, "second of two").isEmpty());
        assertEquals("", status(screen, "first of two"));
        bob.disconnectClient();
    }

    /** The status text shown under the row of the text ("" when the row shows none). */
    private static String status(ConversationFragment screen, String text) {
        for (int i = 0; i < screen.conversationRecycler.getChildCount(); i++) {
            View row = screen.conversationRecycler.getChildAt(i);
            TextView body = row.findViewById(R.id.msg_textView);
            TextView status = row.findViewById(R.id.message_status_textView);
            if (body != null && text.equals(body.getText().toString()) && status != null && status.isShown()) {
                return status.getText().toString();
            }
        }
        return "";
    }
}
