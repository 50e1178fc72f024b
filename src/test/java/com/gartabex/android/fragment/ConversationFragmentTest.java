package com.gartabex.android.fragment;

import static org.junit.Assert.assertEquals;


import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.contacts.ContactManager;
import app.conversations.ChatSession;
import app.messaging.XmppMessageWrapper;
import com.gartabex.android.AppHost;
import com.gartabex.data.Conversation;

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

    /** Job 2: ann opens her conversation with bob, types a text and taps send; it reaches bob. */
    @Test
    public void textTypedOnTheScreenReachesThePeer() {
        ChatSession.signIn("ann");
        List<Object[]> bobCalls = new CopyOnWriteArrayList<>();
        XmppMessageWrapper bob = ChatSession.peer("bob@app.example", bobCalls);
        Conversation conversation = ChatSession.controller().getOrCreateConversation(
                ((ContactManager) ChatSession.app().appComponents.configStore).getContactMethod("bob@app.example"));
        ConversationFragment screen = ChatSession.open(conversation);

        screen.inputMessage.setText("typed for bob");
        AppHost.tap(screen.sendButton);

        ChatSession.await(() -> bobCalls.stream().anyMatch(c -> c[0].equals("onTextMessageReceived")));
        Object[] received = bobCalls.stream().filter(c -> c[0].equals("onTextMessageReceived")).findFirst().get();
        assertEquals("typed for bob", received[3]);
        assertEquals("", screen.inputMessage.getText().toString());
        bob.disconnectClient();
    }
}
