package com.gartabex.android.fragment;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.contacts.ContactManager;
import app.conversations.ChatSession;
import com.gartabex.android.DeviceSettingsShadow;
import com.gartabex.data.ContactMethod;
import com.gartabex.data.Conversation;
import com.lorlavel.textplus.R;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceSettingsShadow.class)
public class GroupEditFragmentTest {

    @BeforeClass
    public static void startServers() throws Exception {
        ChatSession.start("ann", "bob", "cat");
    }

    @AfterClass
    public static void stopServers() {
        ChatSession.stop();
    }

    /** Job 4: ann renames her group with bob and cat in the group edit dialog. */
    @Test
    public void savedNameBecomesTheGroupsTopic() {
        ChatSession.signIn("ann");
        ContactManager contacts = ChatSession.app().appComponents.configStore;
        List<ContactMethod> members = new ArrayList<>();
        members.add(contacts.getContactMethod("bob@app.example"));
        members.add(contacts.getContactMethod("cat@app.example"));
        Conversation group = ChatSession.controller().createConversation(members);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        GroupEditFragment edit = GroupEditFragment.newInstance();
        edit.setConversation(group);
        edit.show(activity.getSupportFragmentManager(), "edit");
        ChatSession.await(() -> edit.getDialog() != null && edit.getDialog().isShowing());

        ((EditText) edit.getDialog().findViewById(R.id.group_name_edit_Text)).setText("Dinner club");
        edit.getDialog().findViewById(R.id.save_text_view).performClick();

        ChatSession.await(() -> "Dinner club".equals(group.getTopic()));
        assertEquals("Dinner club", ChatSession.controller().findConversationById(group.getId()).getTopic());
    }
}
