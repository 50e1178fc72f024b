package app.conversations;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.contacts.ContactManager;
import app.messaging.XmppMessageWrapper;
import com.gartabex.data.ContactMethod;
import com.gartabex.data.Conversation;

@RunWith(RobolectricTestRunner.class)
public class GroupMessageTest {

    @BeforeClass
    public static void startServers() throws Exception {
        ChatSession.start("ann", "bob", "cat");
    }

    @AfterClass
    public static void stopServers() {
        ChatSession.stop();
    }

    /** Job 4: a text ann sends to her group with bob and cat reaches both members with the group's thread. */
    @Test
    public void groupTextReachesEveryMember() {
        ChatSession.signIn("ann");
        List<Object[]> bobCalls = new CopyOnWriteArrayList<>();
        List<Object[]> catCalls = new CopyOnWriteArrayList<>();
        XmppMessageWrapper bob = ChatSession.peer("bob@app.example", bobCalls);
        XmppMessageWrapper cat = ChatSession.peer("cat@app.example", catCalls);
        ContactManager contacts = ChatSession.app().appComponents.configStore;
        List<ContactMethod> members = new ArrayList<>();
        members.add(contacts.getContactMethod("bob@app.example"));
        members.add(contacts.getContactMethod("cat@app.example"));
        ConversationController controller = ChatSession.controller();
        Conversation group = controller.createConversation(members);

        controller.sendTextMessage(group, "dinner at eight");

        ChatSession.await(() -> received(bobCalls, group.getId()) && received(catCalls, group.getId()));
        bob.disconnectClient();
        cat.disconnectClient();
    }

    // onMessageSent(messageId, conversationId, body, addresses): a group message from another member
    private static boolean received(List<Object[]> calls, String groupId) {
        return calls.stream().anyMatch(c -> c[0].equals("onMessageSent") && groupId.equals(c[2]) && "dinner at eight".equals(c[3]));
    }
}
