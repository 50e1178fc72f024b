package app.conversations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.messaging.XmppMessageWrapper;
import com.gartabex.android.AppHost;
import com.gartabex.android.activity.GroupConversationActivity;
import com.gartabex.android.activity.HomeActivity;
import com.gartabex.android.fragment.GroupTypeChooserFragment;
import com.gartabex.data.ContactMethod;
import com.gartabex.data.impl.ContactMethodImpl;
import com.gartabex.data.impl.ConversationImpl;
import com.gartabex.data.impl.MessageImpl;
import com.lorlavel.textplus.R;

@RunWith(RobolectricTestRunner.class)
public class GroupMessageTest {

    private static final String ANN = "ann@app.example";
    private static final String BOB = "bob@app.example";
    private static final String CAT = "cat@app.example";

    @BeforeClass
    public static void startServers() throws Exception {
        ChatSession.start("ann", "bob", "cat");
    }

    @AfterClass
    public static void stopServers() {
        ChatSession.stop();
    }

    /**
     * ann, signed in on a new phone, writes again to the group she has with bob and cat:
     * FAB -> group -> Reply-all group -> bob and cat -> send. Both get the group's text, the group's
     * screen opens, and bob's reply to the group shows there.
     */
    @Test
    public void aGroupSentFromTheScreensShowsTheGroupsReply() throws Exception {
        String groupId = ConversationImpl.sortAndGenerateConversationIdFromJids(new ArrayList<>(Arrays.asList(ANN, BOB, CAT)));
        // ann started the group from her old phone; this phone learns of it from the history at sign-in
        send(ChatSession.peer(ANN, new ArrayList<>()), groupId, "g-1", "who's in for dinner?");
        assertTrue(AppHost.idleUntil(() -> ChatSession.chat.getHistory().all().size() == 1, 10000));
        HomeActivity home = ChatSession.signIn("ann");
        List<Object[]> bobCalls = new CopyOnWriteArrayList<>();
        List<Object[]> catCalls = new CopyOnWriteArrayList<>();
        XmppMessageWrapper bob = ChatSession.peer(BOB, bobCalls);
        ChatSession.peer(CAT, catCalls);
        AppHost.tap(home.findViewById(R.id.home_floating_action_button));
        AppHost.tap(home.findViewById(R.id.fab_group_message));
        DialogFragment[] chooser = {null};
        assertTrue(AppHost.idleUntil(() -> (chooser[0] = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag(GroupTypeChooserFragment.TAG)) != null
                && chooser[0].getDialog() != null, 5000));
        AppHost.tap(chooser[0].getDialog().findViewById(R.id.reply_all_group_button));
        Activity compose = AppHost.follow(home, 3000);
        add(compose, "bob");
        add(compose, "cat");
        ((EditText) compose.findViewById(R.id.messageInput)).setText("team dinner friday 7pm?");
        AppHost.tap(compose.findViewById(R.id.sendButton));

        ChatSession.await(() -> groupText(bobCalls, groupId) && groupText(catCalls, groupId));
        Activity screen = AppHost.follow(compose, 3000);
        assertTrue(screen instanceof GroupConversationActivity);
        assertEquals(groupId, screen.getIntent().getStringExtra(GroupConversationActivity.BUNDLE_CONVERSATION_ID));
        send(bob, groupId, "g-2", "count me in");
        assertTrue(AppHost.idleUntil(() -> AppHost.texts(screen).contains("count me in"), 30000));
    }

    /** The member's phone sends a text to the group (its other members ann, bob and cat). */
    private static void send(XmppMessageWrapper member, String groupId, String id, String text) {
        ConversationImpl group = new ConversationImpl(groupId, 2, null);
        for (String jid : Arrays.asList(ANN, BOB, CAT)) {
            group.addContactMethodToConversation(new ContactMethodImpl(jid, ContactMethod.ContactMethodType.JID, null, null));
        }
        member.sendMessage(group, new MessageImpl(id, groupId, null, text, true), null);
    }

    /** Types the name in the recipients field, searches, and picks the user the search finds. */
    private static void add(Activity compose, String name) {
        TextView search = compose.findViewById(R.id.searchContact);
        search.setText(name);
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Activity finder = AppHost.follow(compose, 3000);
        AppHost.tap(finder.findViewById(R.id.search_button));
        // the user found goes back to the compose screen
        Activity[] screen = {finder};
        assertTrue(AppHost.idleUntil(() -> (screen[0] = AppHost.follow(screen[0], 100)) == compose, 30000));
        assertTrue(AppHost.idleUntil(() -> AppHost.texts(compose).stream().anyMatch(text -> text.contains(name)), 30000));
    }

    // onMessageSent(messageId, conversationId, body, addresses): a group message from another member
    private static boolean groupText(List<Object[]> calls, String groupId) {
        return calls.stream().anyMatch(c -> c[0].equals("onMessageSent") && groupId.equals(c[2]) && "team dinner friday 7pm?".equals(c[3]));
    }
}
