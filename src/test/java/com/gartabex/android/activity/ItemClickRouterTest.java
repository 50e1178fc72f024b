package com.gartabex.android.activity;

import static backend.TestBackend.await;
import static backend.TestBackend.hub;
import static backend.TestBackend.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.gartabex.android.AppHost;
import com.gartabex.android.fragment.BaseBlockingFragment;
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
import backend.BackendServer;
import backend.TestBackend;

/** The unblock button that replaces a blocked person's input bar goes through ItemClickRouter. */
@RunWith(RobolectricTestRunner.class)
public class ItemClickRouterTest {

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
    public void theUnblockButtonOfABlockedPersonAsksAndUnblocks() {
        TestBackend.accounts(server).addAccount("ria", "secret7");
        TestBackend.signIn("ria", "secret7");
        ContactMethod spammer = ((ContactManager) hub().getContactService())
                .getOrCreateContactMethod(null, "pest.user@chat.example", ContactMethod.ContactMethodType.JID, null, null);
        Conversation conversation = ((ConversationController) hub().getConversationController()).getOrCreateConversation(spammer);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConversationActivity.class)
                .putExtra(ConversationActivity.BUNDLE_CONVERSATION_ID, conversation.getId());
        ConversationActivity activity = Robolectric.buildActivity(ConversationActivity.class, intent).setup().get();
        ContactBlockManager blocks = (ContactBlockManager) hub().getContactBlockManager();
        shadowOf(activity).clickMenuItem(R.id.menu_block);
        confirm(activity, BaseBlockingFragment.TAG_DIALOG_BLOCKING_CONFIRMATION);
        await(() -> blocks.isBlocked(spammer));

        View unblock = activity.findViewById(R.id.unblock_button);
        await(() -> unblock.getVisibility() == View.VISIBLE);
        AppHost.tap(unblock);
        confirm(activity, BaseBlockingFragment.TAG_DIALOG_UNBLOCKING_CONFIRMATION);
        await(() -> !blocks.isBlocked(spammer));
        assertFalse(blocks.isBlocked(spammer));
        await(() -> unblock.getVisibility() == View.GONE);
        assertEquals(View.GONE, unblock.getVisibility());
    }
}
