package com.gartabex.android.fragment;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.contacts.ContactManager;
import app.conversations.ChatSession;
import com.gartabex.android.AppHost;
import com.gartabex.android.database.ConversationDatabase;
import com.gartabex.data.ContactMethod;
import com.gartabex.data.Conversation;
import com.gartabex.data.impl.ConversationImpl;
import com.lorlavel.textplus.R;

@RunWith(RobolectricTestRunner.class)
public class GroupEditFragmentTest {

    @BeforeClass
    public static void startServers() throws Exception {
        ChatSession.start("ann", "bob", "cat");
    }

    @AfterClass
    public static void stopServers() {
        ChatSession.stop();
    }

    /** ann names her group with bob and cat, which has no topic yet, in the group edit dialog. */
    @Test
    public void savedNameBecomesTheGroupsTopic() {
        Conversation group = group();
        // a group whose topic was never built (the screens store the name they show through the same call)
        ((ConversationImpl) group).setTopic(null);
        GroupEditFragment edit = edit(group);

        ((EditText) edit.getDialog().findViewById(R.id.group_name_edit_Text)).setText("Dinner club");
        AppHost.tap(edit.getDialog().findViewById(R.id.save_text_view));

        ChatSession.await(() -> "Dinner club".equals(group.getTopic()));
        assertEquals("Dinner club", ChatSession.controller().findConversationById(group.getId()).getTopic());
    }

    /** ann names her group "Annulled plans"; her inbox lists the group under that name, which stays its topic. */
    @Test
    public void nameWithNullInAWordStaysInTheInbox() {
        Conversation group = group();
        GroupEditFragment edit = edit(group);

        ((EditText) edit.getDialog().findViewById(R.id.group_name_edit_Text)).setText("Annulled plans");
        AppHost.tap(edit.getDialog().findViewById(R.id.save_text_view));
        ChatSession.await(() -> "Annulled plans".equals(group.getTopic()));

        Activity home = AppHost.shownScreens().get(AppHost.shownScreens().size() - 1);
        RecyclerView inbox = home.findViewById(R.id.list);
        ChatSession.await(() -> inbox.getChildCount() > 0);
        TextView title = inbox.getChildAt(0).findViewById(R.id.conversation_title);
        AppHost.idleUntil(() -> "Annulled plans".equals(title.getText().toString()), 10000);
        assertEquals("Annulled plans", title.getText().toString());
        assertEquals("Annulled plans", ChatSession.controller().findConversationById(group.getId()).getTopic());
    }

    /** A photo picked in the gallery (a Google Photos item) from the group edit dialog becomes the group's avatar, kept in the store. */
    @Test
    public void galleryPhotoBecomesTheGroupsAvatar() {
        Conversation group = group();
        GroupEditFragment edit = edit(group);
        Uri photo = Uri.parse("content://com.google.android.apps.photos.content/-1/1/content%3A%2F%2Fmedia%2F42/ORIGINAL/NONE/image%2Fjpeg/1");

        edit.onActivityResult(1338, Activity.RESULT_OK, new Intent().setData(photo));

        ConversationDatabase store = (ConversationDatabase) ChatSession.controller().database;
        ChatSession.await(() -> photo.toString().equals(store.getGroupAvatarUrl(group)));
        assertEquals(photo.toString(), ChatSession.controller().findConversationById(group.getId()).getGroupConversationAvatarUrl());
    }

    private static Conversation group() {
        ChatSession.signIn("ann");
        ContactManager contacts = ChatSession.app().appComponents.contactManager;
        List<ContactMethod> members = new ArrayList<>();
        members.add(contacts.getContactMethod("bob@app.example"));
        members.add(contacts.getContactMethod("cat@app.example"));
        return ChatSession.controller().createConversation(members);
    }

    private static GroupEditFragment edit(Conversation group) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        GroupEditFragment edit = GroupEditFragment.newInstance();
        edit.setConversation(group);
        edit.show(activity.getSupportFragmentManager(), "edit");
        ChatSession.await(() -> edit.getDialog() != null && edit.getDialog().isShowing());
        return edit;
    }
}
