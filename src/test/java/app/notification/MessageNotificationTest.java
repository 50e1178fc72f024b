package app.notification;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.calllog.AppPreferences;
import com.gartabex.android.AppHost;
import com.gartabex.data.ContactMethod;
import com.gartabex.data.impl.ContactMethodImpl;
import com.gartabex.data.impl.ConversationImpl;
import com.gartabex.data.impl.MessageImpl;

/**
 * An incoming text while its conversation is not open posts a message notification; with
 * notifications switched off in the settings nothing is posted.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageNotificationTest {

    @Test
    public void incomingTextPostsNotificationUnlessSwitchedOff() {
        Context context = RuntimeEnvironment.getApplication();
        AppPreferences preferences = new AppPreferences(context);
        NotificationHelper helper = NotificationHelper.instance;
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        ContactMethod alice = new ContactMethodImpl("alice@chat.test", ContactMethod.ContactMethodType.JID, null, null);
        ConversationImpl conversation = new ConversationImpl("thread-1", 1, null);
        conversation.addContactMethodToConversation(alice);

        AppHost.idleMoment();
        int shown = shadowOf(manager).getAllNotifications().size();
        preferences.setNotificationsEnabled(false);
        helper.postConversationMessageNotification(conversation, new MessageImpl("m-0", "thread-1", alice, "quiet", false));
        AppHost.idleMoment();
        assertEquals(shown, shadowOf(manager).getAllNotifications().size());

        preferences.setNotificationsEnabled(true);
        helper.postConversationMessageNotification(conversation, new MessageImpl("m-1", "thread-1", alice, "hello", false));
        AppHost.idleMoment();
        assertEquals(shown + 1, shadowOf(manager).getAllNotifications().size());
    }
}
