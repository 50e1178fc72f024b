package com.gartabex.android.adapter;

import static org.junit.Assert.assertEquals;
import android.view.View;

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
import com.gartabex.android.fragment.ConversationFragment;
import com.gartabex.data.Conversation;
import com.lorlavel.textplus.R;

/** A failed text's error overlay (MultiActionClickListener) opens the error bar. */
@RunWith(RobolectricTestRunner.class)
public class MultiActionClickListenerTest {

    @BeforeClass
    public static void startServers() throws Exception {
        ChatSession.start("cat", "dan");
    }

    @AfterClass
    public static void stopServers() {
        ChatSession.stop();
    }

    @Test
    public void theFailedTextsOverlayOpensTheErrorBar() {
        ChatSession.signIn("cat");
        List<Object[]> danCalls = new CopyOnWriteArrayList<>();
        XmppMessageWrapper dan = ChatSession.peer("dan@app.example", danCalls);
        Conversation conversation = ChatSession.controller().getOrCreateConversation(
                ChatSession.app().appComponents.contactManager.getContactMethod("dan@app.example"));
        ConversationFragment screen = ChatSession.open(conversation);
        XmppMessageWrapper cat = (XmppMessageWrapper) ChatSession.controller().messageWrapper;
        ChatSession.network(false);
        cat.disconnectClient();
        AppHost.idleMoment();

        screen.inputMessage.setText("lost on the way");
        AppHost.tap(screen.sendButton);
        ChatSession.await(() -> screen.conversationRecycler.findViewById(R.id.error_overlay_imageView) != null
                && screen.conversationRecycler.findViewById(R.id.error_overlay_imageView).getVisibility() == View.VISIBLE);
        AppHost.tap(screen.conversationRecycler.findViewById(R.id.error_overlay_imageView));
        assertEquals(View.VISIBLE, screen.getMessageErrorBottomView().getVisibility());
        ChatSession.network(true);
        dan.disconnectClient();
    }
}
