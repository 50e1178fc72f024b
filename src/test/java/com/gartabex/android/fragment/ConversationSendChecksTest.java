package com.gartabex.android.fragment;

import static backend.TestBackend.await;
import static backend.TestBackend.hub;
import static backend.TestBackend.shown;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.gartabex.android.AppHost;
import com.gartabex.android.activity.ConversationActivity;
import com.gartabex.data.ContactMethod;
import com.gartabex.data.Conversation;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

import app.contacts.ContactManager;
import app.conversations.ConversationController;
import backend.BackendServer;
import backend.TestBackend;

/** The checks before sending on the conversation screen. */
@RunWith(RobolectricTestRunner.class)
public class ConversationSendChecksTest {

    private static BackendServer server;

    @BeforeClass
    public static void startBackend() throws IOException {
        server = TestBackend.start();
    }

    @AfterClass
    public static void stopBackend() {
        server.stop();
    }

    /** A user without a number of their own is asked to pick one before texting a phone number; nothing is sent. */
    @Test
    public void textingAPhoneNumberNeedsANumberOfYourOwn() {
        TestBackend.accounts(server).addAccount("noa", "secret7");
        TestBackend.signIn("noa", "secret7");
        ContactMethod phone = ((ContactManager) hub().getContactService())
                .getOrCreateContactMethod(null, "+12125550199", ContactMethod.ContactMethodType.PSTN_MOBILE, null, null);
        Conversation conversation = ((ConversationController) hub().getConversationController()).getOrCreateConversation(phone);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConversationActivity.class)
                .putExtra(ConversationActivity.BUNDLE_CONVERSATION_ID, conversation.getId());
        ConversationActivity activity = Robolectric.buildActivity(ConversationActivity.class, intent).setup().get();
        ConversationFragment screen = (ConversationFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(ConversationFragment.TAG);
        int before = conversation.getMessages().size();

        screen.inputMessage.setText("are you there?");
        AppHost.tap(screen.sendButton);

        await(() -> shown(activity, "com.gartabex.android.TAG_DIALOG_NEEDS_TPTN") != null);
        assertEquals("are you there?", screen.inputMessage.getText().toString());
        assertEquals(before, conversation.getMessages().size());
    }
}
