package app.notification;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;
import androidx.core.app.RemoteInput;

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
import com.gartabex.android.services.WearableService;
import com.gartabex.data.ContactMethod;
import com.gartabex.data.impl.ContactMethodImpl;
import com.gartabex.data.impl.ConversationImpl;
import com.gartabex.data.impl.MessageImpl;

@RunWith(RobolectricTestRunner.class)
public class ReplyFromNotificationTest {

    @BeforeClass
    public static void startServers() throws Exception {
        ChatSession.start("ann", "bob");
    }

    @AfterClass
    public static void stopServers() {
        ChatSession.stop();
    }

    /** bob's text to ann, whose conversation isn't open, posts a notification; its direct reply reaches bob. */
    @Test
    public void incomingTextPostsNotificationAndDirectReplySends() throws Exception {
        ChatSession.signIn("ann");
        List<Object[]> bobCalls = new CopyOnWriteArrayList<>();
        XmppMessageWrapper bob = ChatSession.peer("bob@app.example", bobCalls);
        NotificationManager manager = (NotificationManager) ChatSession.app().getSystemService(Context.NOTIFICATION_SERVICE);

        ConversationImpl bobSide = new ConversationImpl("thread-n", 1, null);
        bobSide.addContactMethodToConversation(new ContactMethodImpl("ann@app.example", ContactMethod.ContactMethodType.JID, null, null));
        bob.sendMessage(bobSide, new MessageImpl("bob-n1", "thread-n", null, "are you there", true), null);
        ChatSession.await(() -> !shadowOf(manager).getAllNotifications().isEmpty());

        // the user types the answer into the posted notification's reply: the system adds it to
        // the reply action's intent, sends it, and runs the service it starts
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        NotificationCompat.Action reply = new NotificationCompat.WearableExtender(notification).getActions().get(0);
        Intent answer = new Intent();
        Bundle typed = new Bundle();
        typed.putCharSequence(reply.getRemoteInputs()[0].getResultKey(), "on my way");
        RemoteInput.addResultsToIntent(reply.getRemoteInputs(), answer, typed);
        reply.getActionIntent().send(ChatSession.app(), 0, answer);
        Intent started = shadowOf(ChatSession.app()).getNextStartedService();
        while (started != null && !WearableService.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(ChatSession.app()).getNextStartedService();
        }
        assertNotNull(started);
        Robolectric.buildIntentService(WearableService.class, started).create().startCommand(0, 1);

        ChatSession.await(() -> bobCalls.stream().anyMatch(c -> c[0].equals("onTextMessageReceived") && "on my way".equals(c[3])));
        bob.disconnectClient();
    }
}
