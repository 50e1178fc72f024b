package com.gartabex.android.fragment;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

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
import com.gartabex.android.smart_reply.SmartReplyContainerView;
import com.gartabex.data.ContactMethod;
import com.gartabex.data.Conversation;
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

    /** Job 4: bob's question shows smart replies under it on ann's screen; tapping one sends it to bob. */
    @Test
    public void aTappedSmartReplyReachesThePeer() {
        ChatSession.signIn("ann");
        List<Object[]> bobCalls = new CopyOnWriteArrayList<>();
        XmppMessageWrapper bob = ChatSession.peer("bob@app.example", bobCalls);
        Conversation conversation = ChatSession.controller().getOrCreateConversation(
                ((ContactManager) ChatSession.app().appComponents.configStore).getContactMethod("bob@app.example"));
        ConversationFragment screen = ChatSession.open(conversation);
        FirebaseRemoteConfig.getInstance().setRemoteValue("smart_reply_enabled", "true");
        ConversationImpl bobSide = new ConversationImpl(screen.conversation.getId(), 1, null);
        bobSide.addContactMethodToConversation(new ContactMethodImpl("ann@app.example", ContactMethod.ContactMethodType.JID, null, null));
        bob.sendMessage(bobSide, new MessageImpl("bob-q", screen.conversation.getId(), null, "Are you coming tonight?", true), null);
        SmartReplyContainerView replies = screen.smartReplyContainerView;
        ChatSession.await(() -> replies.getVisibility() == View.VISIBLE && replies.getAdapter().getItemCount() > 0);

        RecyclerView list = replies.findViewById(R.id.smart_reply_container_recycler);
        ChatSession.await(() -> list.getChildCount() > 0);
        String reply = ((TextView) list.getChildAt(0).findViewById(R.id.smart_reply_text)).getText().toString();
        AppHost.tap(list.getChildAt(0));

        ChatSession.await(() -> bobCalls.stream().anyMatch(c -> c[0].equals("onTextMessageReceived")));
        Object[] received = bobCalls.stream().filter(c -> c[0].equals("onTextMessageReceived")).findFirst().get();
        assertEquals(reply, received[3]);
        bob.disconnectClient();
    }

}
