package com.gartabex.android.inbox;

import static backend.TestBackend.shown;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.app.Activity;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.conversations.ChatSession;
import app.messaging.XmppMessageWrapper;
import backend.AccountEndpoints;
import com.gartabex.android.AppHost;
import com.gartabex.android.activity.ConversationActivity;
import com.gartabex.android.activity.HomeActivity;
import com.gartabex.android.fragment.ConversationListFragment;
import com.gartabex.data.ContactMethod;
import com.gartabex.data.impl.ContactMethodImpl;
import com.gartabex.data.impl.ConversationImpl;
import com.gartabex.data.impl.MessageImpl;
import com.lorlavel.textplus.R;

/** The inbox: a text from another user lists its conversation; a tap opens it; mark read and delete reach the server. */
@RunWith(RobolectricTestRunner.class)
public class InboxTest {

    private static final String BEA = "bea.inbox@app.example";
    private static final String ABE = "abe.inbox@app.example";
    private static final String BOB = "bob.again@app.example";
    private static final String DEE = "dee.inbox@app.example";
    private static final String CARL = "carl.again@app.example";
    private static final String ID = ConversationImpl.sortAndGenerateConversationIdFromJids(new ArrayList<>(Arrays.asList(BEA, ABE)));

    @BeforeClass
    public static void startBackend() throws Exception {
        AppHost.startBackend();
        AppHost.backend.module(AccountEndpoints.class).addAccount("bea.inbox", "secret1");
        AppHost.backend.module(AccountEndpoints.class).addAccount("bob.again", "secret1");
        AppHost.backend.module(AccountEndpoints.class).addAccount("dee.inbox", "secret1");
    }

    /** Another user's chat connection, built as the app builds its own, sends a text and closes. */
    static void text(String from, String to, String text) {
        XmppMessageWrapper peer = ChatSession.peer(from, new ArrayList<>());
        String id = ConversationImpl.sortAndGenerateConversationIdFromJids(new ArrayList<>(Arrays.asList(from, to)));
        ConversationImpl peerSide = new ConversationImpl(id, 1, null);
        peerSide.addContactMethodToConversation(new ContactMethodImpl(to, ContactMethod.ContactMethodType.JID, null, null));
        peer.sendMessage(peerSide, new MessageImpl(from + text.hashCode(), id, null, text, true), null);
        AppHost.idleUntil(() -> AppHost.messaging.getHistory().all().stream().anyMatch(e -> text.equals(e.body)), 30000);
        peer.autoReconnect.set(false);
        peer.disconnectClient();
    }

    /** Abe texts Bea (signed in), one text after another; her inbox lists each; returns the inbox's list. */
    private static RecyclerView inboxWithAbesTexts(HomeActivity home, String... texts) {
        for (String text : texts) {
            text(ABE, BEA, text);
            assertTrue(AppHost.idleUntil(() -> AppHost.texts(home).contains(text), 30000));
        }
        return home.findViewById(R.id.list);
    }

    private static long unreadOnServer(String jid) {
        return AppHost.messaging.getHistory().messagesFor(jid, -1).stream()
                .filter(e -> Boolean.FALSE.equals(e.read.get(jid))).count();
    }

    /** Long-presses the row, picks the action of the selection bar and confirms its dialog. */
    private static void longPressPickAndConfirm(HomeActivity home, RecyclerView list, int action, String dialogTag) {
        list.getChildAt(0).performLongClick();
        home.getActionMode().getMenu().performIdentifierAction(action, 0);
        assertTrue(AppHost.idleUntil(() -> shown(home, dialogTag) != null && ((DialogFragment) shown(home, dialogTag)).getDialog() != null, 30000));
        AppHost.tap(((AlertDialog) ((DialogFragment) shown(home, dialogTag)).getDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
    }

    @Test
    public void tappingTheRowOpensTheConversation() throws Exception {
        HomeActivity home = AppHost.signIn("bea.inbox", "secret1");
        RecyclerView list = inboxWithAbesTexts(home, "are you free tonight?", "dinner maybe", "see you at eight");
        // a text sent today shows its time of day, not a date
        assertTrue(AppHost.texts(home).toString(), AppHost.texts(home).stream().anyMatch(text -> text.matches("\\d{1,2}:\\d{2}.*")));

        AppHost.tap(list.getChildAt(0));

        Activity[] opened = {home};
        assertTrue(AppHost.idleUntil(() -> (opened[0] = AppHost.follow(opened[0], 100)) instanceof ConversationActivity, 30000));
        Activity conversation = opened[0];
        // the open conversation lays out every message row on the phone's screen
        assertTrue(AppHost.idleUntil(() -> AppHost.texts(conversation).containsAll(
                Arrays.asList("are you free tonight?", "dinner maybe", "see you at eight")), 30000));
    }

    @Test
    public void markReadReachesTheServer() throws Exception {
        HomeActivity home = AppHost.signIn("bea.inbox", "secret1");
        RecyclerView list = inboxWithAbesTexts(home, "lunch at one?");
        assertTrue(unreadOnServer(BEA) > 0);

        longPressPickAndConfirm(home, list, R.id.action_mark_read, ConversationListFragment.CONFIRM_MARK_AS_READ_CONVERSATION_DIALOG_ID);

        assertTrue(AppHost.idleUntil(() -> unreadOnServer(BEA) == 0, 30000));
    }

    /** A deleted conversation leaves the open inbox and stays gone when Dee signs in again. */
    @Test
    public void deleteReachesTheServerAndStaysGone() throws Exception {
        HomeActivity home = AppHost.signIn("dee.inbox", "secret1");
        text(ABE, DEE, "old news");
        assertTrue(AppHost.idleUntil(() -> AppHost.texts(home).contains("old news"), 30000));

        longPressPickAndConfirm(home, home.findViewById(R.id.list), R.id.action_delete, ConversationListFragment.CONFIRM_DELETE_CONVERSATION_DIALOG_ID);

        // the history the app syncs from no longer holds it for Dee
        assertTrue(AppHost.idleUntil(() -> AppHost.messaging.getHistory().messagesFor(DEE, -1).isEmpty(), 30000));
        assertTrue(AppHost.idleUntil(() -> !AppHost.texts(home).contains("abe.inbox"), 30000));
        BlockAfterSignInTest.signOut(home);
        text(CARL, DEE, "still on for friday?");
        HomeActivity again = AppHost.signIn("dee.inbox", "secret1");
        // Carl's text shows the sign-in's sync has run
        assertTrue(AppHost.idleUntil(() -> AppHost.texts(again).contains("still on for friday?"), 30000));
        assertFalse(AppHost.texts(again).contains("abe.inbox"));
    }

    /** Carl texts Bob while he is signed in and again while he is away; after he signs in again his inbox and the conversation show both from the server's history. */
    @Test
    public void historyShowsAfterSigningInAgain() {
        HomeActivity home = AppHost.signIn("bob.again", "secret1");
        text(CARL, BOB, "carl here: new phone who dis");
        assertTrue(AppHost.idleUntil(() -> AppHost.texts(home).contains("carl here: new phone who dis"), 30000));
        BlockAfterSignInTest.signOut(home);
        text(CARL, BOB, "saved my number?");

        HomeActivity again = AppHost.signIn("bob.again", "secret1");

        assertTrue(AppHost.idleUntil(() -> AppHost.texts(again).contains("saved my number?"), 30000));
        AppHost.tap(((RecyclerView) again.findViewById(R.id.list)).getChildAt(0));
        Activity conversation = AppHost.follow(again, 3000);
        assertTrue(AppHost.idleUntil(() -> AppHost.texts(conversation).containsAll(
                Arrays.asList("carl here: new phone who dis", "saved my number?")), 30000));
    }
}
