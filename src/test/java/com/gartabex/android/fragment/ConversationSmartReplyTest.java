package com.gartabex.android.fragment;

import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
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
import com.gartabex.android.activity.HomeActivity;
import com.gartabex.data.ContactMethod;
import com.gartabex.data.impl.ContactMethodImpl;
import com.gartabex.data.impl.ConversationImpl;
import com.gartabex.data.impl.MessageImpl;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.lorlavel.textplus.R;

/** Smart replies on ann's open conversation with bob, in a conversation of its own. */
@RunWith(RobolectricTestRunner.class)
public class ConversationSmartReplyTest {

    @BeforeClass
    public static void startServers() throws Exception {
        ChatSession.start("ann", "bob");
    }

    @AfterClass
    public static void stopServers() {
        ChatSession.stop();
    }

    /**
     * bob's question shows smart replies on ann's screen; tapping one sends it to bob and the
     * row goes; bob's thanks then shows its own replies.
     */
    @Test
    public void aTappedSmartReplyReachesThePeerAndTheNextMessageGetsItsOwn() {
        HomeActivity home = ChatSession.signIn("ann");
        FirebaseRemoteConfig.getInstance().setRemoteValue("smart_reply_enabled", "true");
        List<Object[]> bobCalls = new CopyOnWriteArrayList<>();
        XmppMessageWrapper bob = ChatSession.peer("bob@app.example", bobCalls);
        ConversationFragment screen = ChatSession.openFromInbox(home, bob, "bob@app.example", "ann@app.example", "Are you free for lunch tomorrow?");
        RecyclerView list = screen.smartReplyContainerView.findViewById(R.id.smart_reply_container_recycler);
        assertTrue("the row shows " + replies(list), AppHost.idleUntil(() -> replies(list).equals(List.of("Yes", "No", "I'm not sure")), 10000));

        AppHost.tap(list.getChildAt(0));
        assertTrue(AppHost.idleUntil(() -> bobCalls.stream().anyMatch(c -> c[0].equals("onTextMessageReceived") && "Yes".equals(c[3])), 30000));
        assertTrue("the row still shows " + replies(list), AppHost.idleUntil(() -> replies(list).isEmpty(), 2000));

        ConversationImpl bobSide = new ConversationImpl(screen.conversation.getId(), 1, null);
        bobSide.addContactMethodToConversation(new ContactMethodImpl("ann@app.example", ContactMethod.ContactMethodType.JID, null, null));
        bob.sendMessage(bobSide, new MessageImpl("bob-thanks", screen.conversation.getId(), null, "Thanks for lunch!", true), null);
        assertTrue("the row shows " + replies(list), AppHost.idleUntil(() -> replies(list).equals(List.of("You're welcome", "No problem", "Anytime")), 10000));
        bob.disconnectClient();
    }

    /** The replies the row shows on ann's screen (none while it is hidden). */
    private static List<String> replies(RecyclerView list) {
        List<String> shown = new ArrayList<>();
        for (int i = 0; list.isShown() && i < list.getChildCount(); i++) {
            shown.add(((TextView) list.getChildAt(i).findViewById(R.id.smart_reply_text)).getText().toString());
        }
        return shown;
    }
}
