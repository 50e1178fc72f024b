package com.gartabex.android.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.conversations.ChatSession;
import app.messaging.XmppMessageWrapper;
import app.notification.NotificationHelper;
import com.gartabex.android.AppHost;
import com.gartabex.android.services.BackgroundQuickReplyService;
import com.gartabex.data.ContactMethod;
import com.gartabex.data.Conversation;
import com.gartabex.data.impl.ContactMethodImpl;
import com.gartabex.data.impl.ConversationImpl;
import com.gartabex.data.impl.MessageImpl;
import com.lorlavel.textplus.R;

@RunWith(RobolectricTestRunner.class)
public class QuickReplyActivityTest {

    @BeforeClass
    public static void startServers() throws Exception {
        ChatSession.start("ann", "bob");
    }

    @AfterClass
    public static void stopServers() {
        ChatSession.stop();
    }

    /** bob texts ann; the notification's quick reply opens the quick-reply screen, and the reply typed there reaches bob. */
    @Test
    public void replyTypedOnTheQuickReplyScreenReachesTheSender() {
        ChatSession.signIn("ann");
        List<Object[]> bobCalls = new CopyOnWriteArrayList<>();
        XmppMessageWrapper bob = ChatSession.peer("bob@app.example", bobCalls);
        ConversationImpl bobSide = new ConversationImpl("thread-q", 1, null);
        bobSide.addContactMethodToConversation(new ContactMethodImpl("ann@app.example", ContactMethod.ContactMethodType.JID, null, null));
        bob.sendMessage(bobSide, new MessageImpl("bob-q1", "thread-q", null, "lunch?", true), null);
        NotificationManager manager = (NotificationManager) ChatSession.app().getSystemService(Context.NOTIFICATION_SERVICE);
        ChatSession.await(() -> !shadowOf(manager).getAllNotifications().isEmpty());
        Conversation conversation = ChatSession.controller().getOrCreateConversation(
                ChatSession.app().appComponents.contactManager.getContactMethod("bob@app.example"));

        // the extras the message notification gives its quick-reply action
        Intent action = new Intent(ChatSession.app(), BackgroundQuickReplyService.class)
                .putExtra("CONVERSATION_ID", conversation.getId())
                .putExtra(NotificationHelper.EXTRA_CONVERSATION_TITLE, "bob")
                .putExtra(NotificationHelper.EXTRA_MESSAGE_TEXT, "bob: lunch?")
                .putExtra(NotificationHelper.EXTRA_MESSAGE_TIMESTAMP, System.currentTimeMillis());
        Robolectric.buildIntentService(BackgroundQuickReplyService.class, action).create().get().onHandleIntent(action);
        Intent started = shadowOf(ChatSession.app()).getNextStartedActivity();
        QuickReplyActivity screen = Robolectric.buildActivity(QuickReplyActivity.class, started).setup().get();

        ((EditText) screen.findViewById(R.id.messageInput)).setText("yes, at one");
        AppHost.tap(screen.findViewById(R.id.sendButton));

        ChatSession.await(() -> bobCalls.stream().anyMatch(c -> c[0].equals("onTextMessageReceived") && "yes, at one".equals(c[3])));
        bob.disconnectClient();
    }
}
