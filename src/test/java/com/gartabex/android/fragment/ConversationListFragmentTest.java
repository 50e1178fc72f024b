package com.gartabex.android.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowNetworkInfo;

import app.conversations.ChatSession;
import app.conversations.ConversationController;
import app.messaging.XmppMessageWrapper;
import backend.messaging.MessageHistory;
import com.gartabex.android.AppHost;
import com.gartabex.android.adapter.ConversationListAdapter;
import com.gartabex.android.activity.ConversationActivity;
import com.gartabex.android.activity.HomeActivity;
import com.gartabex.data.ContactMethod;
import com.gartabex.data.impl.ContactMethodImpl;
import com.gartabex.data.impl.ConversationImpl;
import com.gartabex.data.impl.MessageImpl;
import com.lorlavel.textplus.R;

@RunWith(RobolectricTestRunner.class)
public class ConversationListFragmentTest {

    @BeforeClass
    public static void startServers() throws Exception {
        ChatSession.start("ann", "bob");
    }

    @AfterClass
    public static void stopServers() {
        ChatSession.stop();
    }

    /** Job 1: bob's text shows in ann's inbox with its unread mark; a tap opens it; mark read and delete reach the server. */
    @Test
    public void inboxListsOpensMarksReadAndDeletes() throws Exception {
        ChatSession.signIn("ann");
        List<Object[]> bobCalls = new CopyOnWriteArrayList<>();
        XmppMessageWrapper bob = ChatSession.peer("bob@app.example", bobCalls);
        List<String> jids = new ArrayList<>();
        jids.add("bob@app.example");
        jids.add("ann@app.example");
        String id = ConversationImpl.sortAndGenerateConversationIdFromJids(jids);
        ConversationImpl bobSide = new ConversationImpl(id, 1, null);
        bobSide.addContactMethodToConversation(new ContactMethodImpl("ann@app.example", ContactMethod.ContactMethodType.JID, null, null));
        bob.sendMessage(bobSide, new MessageImpl("bob-i1", id, null, "see you at eight", true), null);
        ConversationController controller = ChatSession.controller();
        ChatSession.await(() -> controller.findConversationById(id) != null
                && controller.findConversationById(id).getNrOfUnreadConversationMessages() == 1);

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // the device's networks carry their type names (the screen checks them before mark read and delete)
        ConnectivityManager connectivity = (ConnectivityManager) home.getBaseContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        for (Network network : connectivity.getAllNetworks()) {
            NetworkInfo info = connectivity.getNetworkInfo(network);
            ReflectionHelpers.setField(info, "mTypeName", info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
        }
        ConversationListFragment inbox = find(home.getSupportFragmentManager());
        ChatSession.await(() -> row(inbox) != null
                && "see you at eight".equals(row(inbox).subtitleText.getText().toString()));

        AppHost.tap(row(inbox).rootItemView);
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(ConversationActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(id, opened.getStringExtra(ConversationActivity.BUNDLE_CONVERSATION_ID));

        confirm(home, inbox, R.id.action_mark_read, ConversationListFragment.CONFIRM_MARK_AS_READ_CONVERSATION_DIALOG_ID);
        MessageHistory.Entry stored = ChatSession.chat.getHistory().all().get(0);
        ChatSession.await(() -> Boolean.TRUE.equals(stored.read.get("ann@app.example")));
        assertEquals(0, controller.findConversationById(id).getNrOfUnreadConversationMessages());

        confirm(home, inbox, R.id.action_delete, ConversationListFragment.CONFIRM_DELETE_CONVERSATION_DIALOG_ID);
        ChatSession.await(() -> Boolean.TRUE.equals(stored.deleted.get("ann@app.example")));
        ChatSession.await(() -> controller.findConversationById(id) == null);
        bob.disconnectClient();
    }

    /** Selects the first row (a long press starts the selection), picks the action and confirms its dialog. */
    private static void confirm(HomeActivity home, ConversationListFragment inbox, int action, String dialogTag) {
        if (inbox.parent.getActionMode() == null) {
            row(inbox).rootItemView.performLongClick();
        } else if (inbox.conversationListAdapter.getSelectedCount() == 0) {
            AppHost.tap(row(inbox).rootItemView);
        }
        inbox.mActionModeCallback.onActionItemClicked(inbox.parent.getActionMode(), new RoboMenuItem(action));
        ChatSession.await(() -> inbox.getChildFragmentManager().findFragmentByTag(dialogTag) != null
                || home.getSupportFragmentManager().findFragmentByTag(dialogTag) != null);
        Fragment dialog = inbox.getChildFragmentManager().findFragmentByTag(dialogTag);
        if (dialog == null) {
            dialog = home.getSupportFragmentManager().findFragmentByTag(dialogTag);
        }
        inbox.onPositiveOrNeutralClicked((GartaBexCustomDialogFragment) dialog, 0);
    }

    /** The first row of the list, laid out at a phone's size. */
    private static ConversationListAdapter.ConversationViewHolder row(ConversationListFragment inbox) {
        RecyclerView list = inbox.viewConversationsList;
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return (ConversationListAdapter.ConversationViewHolder) list.findViewHolderForAdapterPosition(0);
    }

    private static ConversationListFragment find(FragmentManager manager) {
        for (Fragment fragment : manager.getFragments()) {
            if (fragment instanceof ConversationListFragment) {
                return (ConversationListFragment) fragment;
            }
            ConversationListFragment inner = fragment.isAdded() ? find(fragment.getChildFragmentManager()) : null;
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }
}
