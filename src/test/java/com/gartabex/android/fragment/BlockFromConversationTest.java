package com.gartabex.android.fragment;

import static backend.TestBackend.await;
import static backend.TestBackend.hub;
import static backend.TestBackend.shown;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.gartabex.android.AppHost;
import com.gartabex.android.activity.ConversationActivity;
import com.gartabex.data.ContactMethod;
import com.gartabex.data.Conversation;
import com.lorlavel.textplus.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

import app.account.ContactBlockManager;
import app.contacts.ContactManager;
import app.conversations.ConversationController;
import backend.AccountEndpoints;
import backend.BackendServer;
import backend.TestBackend;
import backend.contacts.ContactEndpoints;

@RunWith(RobolectricTestRunner.class)
public class BlockFromConversationTest {

    private static BackendServer server;

    @BeforeClass
    public static void startBackend() throws IOException {
        server = TestBackend.start();
    }

    @AfterClass
    public static void stopBackend() {
        server.stop();
    }

    private static void confirm(ConversationActivity activity, String tag) {
        await(() -> shown(activity, tag) != null && ((DialogFragment) shown(activity, tag)).getDialog() != null);
        AppHost.tap(((AlertDialog) ((DialogFragment) shown(activity, tag)).getDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
    }

    @Test
    public void theConversationsMenuBlocksAndUnblocksThePerson() {
        AccountEndpoints.Account pia = TestBackend.accounts(server).addAccount("pia", "secret7");
        TestBackend.signIn("pia", "secret7");
        ContactMethod spammer = ((ContactManager) hub().getAlarmService())
                .getOrCreateContactMethod(null, "spam.user@chat.example", ContactMethod.ContactMethodType.JID, null, null);
        Conversation conversation = ((ConversationController) hub().getEventTracker()).getOrCreateConversation(spammer);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConversationActivity.class)
                .putExtra(ConversationActivity.BUNDLE_CONVERSATION_ID, conversation.getId());
        ConversationActivity activity = Robolectric.buildActivity(ConversationActivity.class, intent).setup().get();
        ContactBlockManager blocks = (ContactBlockManager) hub().getScheduler();
        ContactEndpoints lists = server.module(ContactEndpoints.class);

        shadowOf(activity).clickMenuItem(R.id.menu_block);
        confirm(activity, BaseBlockingFragment.TAG_DIALOG_BLOCKING_CONFIRMATION);
        await(() -> blocks.isBlocked(spammer) && lists.blockedBy(pia.persona.jid).contains("spam.user@chat.example"));

        shadowOf(activity).clickMenuItem(R.id.menu_unblock);
        confirm(activity, BaseBlockingFragment.TAG_DIALOG_UNBLOCKING_CONFIRMATION);
        await(() -> !blocks.isBlocked(spammer));
        assertFalse(lists.blockedBy(pia.persona.jid).contains("spam.user@chat.example"));
    }
}
