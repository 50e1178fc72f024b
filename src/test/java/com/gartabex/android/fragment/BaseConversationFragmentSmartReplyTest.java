package com.gartabex.android.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.gartabex.android.smart_reply.SmartReplyContainerView;
import com.gartabex.data.ContactMethod;
import com.gartabex.data.Message;
import com.gartabex.data.impl.ContactMethodImpl;
import com.gartabex.data.impl.MessageImpl;
import com.gartabex.util.JidUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseConversationFragmentSmartReplyTest {

    /** Job 4: the conversation's newest messages, newest first, ask for replies to the other's message and show them. */
    @Test
    public void repliesToTheNewestIncomingMessageShowUnderIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ContactMethod ann = new ContactMethodImpl("ann@app.example", ContactMethod.ContactMethodType.JID, null, null);
        ContactMethod bob = new ContactMethodImpl("bob@app.example", ContactMethod.ContactMethodType.JID, null, null);
        ConversationFragment conversation = new ConversationFragment();
        SmartReplyContainerView replies = new SmartReplyContainerView(activity);
        activity.setContentView(replies);
        // as setupSmartReply binds it
        replies.userJid = JidUtil.toJid(ann);
        conversation.smartReplyContainerView = replies;
        List<Message> newestFirst = List.of(new MessageImpl("m2", "c1", bob, "Are you coming tonight?", false),
                new MessageImpl("m1", "c1", ann, "I'm home", true));

        new BaseConversationFragmentMessageUpdaterLambda4(conversation).invoke(newestFirst);
        long end = System.currentTimeMillis() + 10_000;
        while (replies.getVisibility() != View.VISIBLE && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(View.VISIBLE, replies.getVisibility());
        assertEquals(3, replies.getAdapter().getItemCount());
        assertEquals("Are you coming tonight?", replies.messageHistory.get(1).getMessageText());
    }
}
