package com.gartabex.android.smart_reply;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gartabex.android.AppHost;
import com.google.android.gms.tasks.Task;
import com.google.mlkit.nl.smartreply.SmartReply;
import com.google.mlkit.nl.smartreply.SmartReplySuggestionResult;
import com.google.mlkit.nl.smartreply.TextMessage;
import com.lorlavel.textplus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SmartReplyContainerViewTest {

    @Test
    public void repliesToAnIncomingMessageShowAndATappedOneIsSent() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SmartReplyContainerView container = new SmartReplyContainerView(activity);
        activity.setContentView(container);
        container.messageHistory.add(TextMessage.createForLocalUser("I'm home", 1000L));
        container.messageHistory.add(TextMessage.createForRemoteUser("Are you coming tonight?", 2000L, "friend@example"));
        List<String> sent = new ArrayList<>();
        container.replySelectedObservable.subscribe(sent::add);

        SmartReplySuggestionResult result = suggestions(container);
        container.showReplies(result);
        RecyclerView recycler = container.findViewById(R.id.smart_reply_container_recycler);
        AppHost.idleUntil(() -> recycler.getChildCount() == 3, 10000);

        assertEquals(View.VISIBLE, container.getVisibility());
        assertEquals(3, recycler.getChildCount());
        View first = recycler.getChildAt(0);
        assertEquals("Yes", ((TextView) first.findViewById(R.id.smart_reply_text)).getText().toString());
        AppHost.tap(first);
        assertEquals(List.of("Yes"), sent);
    }

    @Test
    public void theUsersOwnNewestMessageGetsNoReplies() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SmartReplyContainerView container = new SmartReplyContainerView(activity);
        container.messageHistory.add(TextMessage.createForRemoteUser("Hi", 1000L, "friend@example"));
        container.messageHistory.add(TextMessage.createForLocalUser("Hello!", 2000L));

        SmartReplySuggestionResult result = suggestions(container);
        container.showReplies(result);

        assertEquals(SmartReplySuggestionResult.STATUS_NO_REPLY, result.getStatus());
        assertEquals(View.GONE, container.getVisibility());
    }

    /** Asks the generator and runs the main thread, where its result arrives, until it is there. */
    private static SmartReplySuggestionResult suggestions(SmartReplyContainerView container) throws Exception {
        Task<SmartReplySuggestionResult> task = SmartReply.getClient().suggestReplies(container.messageHistory);
        assertTrue(AppHost.idleUntil(task::isComplete, 5000));
        return task.getResult();
    }
}
