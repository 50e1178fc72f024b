package com.gartabex.android.fragment;

import static backend.TestBackend.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.account.ContactBlockManager;
import app.contacts.ContactManager;
import app.conversations.ChatSession;
import app.messaging.XmppMessageWrapper;
import com.gartabex.android.DeviceSettingsShadow;
import com.gartabex.android.activity.ConversationActivity;
import com.gartabex.data.Conversation;

/** The send checks and the failed send on the conversation screen, with two users on the chat server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceSettingsShadow.class)
public class ConversationScreenSendChecksTest {

    @BeforeClass
    public static void startServers() throws Exception {
        ChatSession.start("ann", "bob");
    }

    @AfterClass
    public static void stopServers() {
        ChatSession.stop();
    }

    private static ConversationFragment open(Conversation conversation) {
        Intent intent = new Intent(ChatSession.app(), ConversationActivity.class)
                .putExtra(ConversationActivity.BUNDLE_CONVERSATION_ID, conversation.getId());
        ConversationActivity activity = Robolectric.buildActivity(ConversationActivity.class, intent).setup().get();
        ChatSession.nameNetworks(activity.getBaseContext());
        return (ConversationFragment) activity.getSupportFragmentManager().findFragmentByTag(ConversationFragment.TAG);
    }

    /** bob gets blocked (the block list synced from elsewhere) while the screen is open: the text is held and the unblock dialog asks. */
    @Test
    public void textToABlockedRecipientIsHeldAndAsksToUnblock() {
        ChatSession.signIn("ann");
        List<Object[]> bobCalls = new CopyOnWriteArrayList<>();
        XmppMessageWrapper bob = ChatSession.peer("bob@app.example", bobCalls);
        Conversation conversation = ChatSession.controller().getOrCreateConversation(
                ((ContactManager) ChatSession.app().appComponents.configStore).getContactMethod("bob@app.example"));
        ConversationFragment screen = open(conversation);
        ((ContactBlockManager) ChatSession.app().appComponents.getScheduler())
                .markBlocked(Collections.singletonList("bob@app.example"));

        screen.inputMessage.setText("held for bob");
        screen.sendButton.performClick();

        ChatSession.await(() -> shown(screen.requireActivity(),
                BaseBlockingFragment.TAG_DIALOG_UNBLOCKING_CONFIRMATION_COMPOSE_SOLO) != null);
        assertEquals(3, screen.getBlockedMessage().getMessageStatus());
        assertFalse(bobCalls.stream().anyMatch(c -> c[0].equals("onTextMessageReceived")));
        bob.disconnectClient();
    }
}
