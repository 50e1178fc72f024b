package app.conversations;

import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.messaging.XmppMessageWrapper;
import com.gartabex.data.ContactMethod;
import com.gartabex.data.Conversation;
import com.gartabex.data.Message;
import com.gartabex.data.impl.ContactMethodImpl;
import com.gartabex.data.impl.ConversationImpl;
import com.gartabex.data.impl.MessageImpl;
import com.gartabex.data.impl.NpConvoMessageImpl;

@RunWith(RobolectricTestRunner.class)
public class SendReceiveTest {

    @BeforeClass
    public static void startServers() throws Exception {
        ChatSession.start("ann", "bob");
    }

    @AfterClass
    public static void stopServers() {
        ChatSession.stop();
    }

    /** A text ann sends in the app reaches bob's connection, comes back delivered, and bob's answer lands in the conversation. */
    @Test
    public void textGoesBothWays() {
        ChatSession.signIn("ann");
        List<Object[]> bobCalls = new CopyOnWriteArrayList<>();
        XmppMessageWrapper bob = ChatSession.peer("bob@app.example", bobCalls);
        ConversationController controller = ChatSession.controller();
        Conversation conversation = controller.getOrCreateConversation(
                ChatSession.app().appComponents.contactManager.getContactMethod("bob@app.example"));

        controller.sendTextMessage(conversation, "hello bob");

        ChatSession.await(() -> bobCalls.stream().anyMatch(c -> c[0].equals("onTextMessageReceived")));
        Object[] received = bobCalls.stream().filter(c -> c[0].equals("onTextMessageReceived")).findFirst().get();
        assertEquals("hello bob", received[3]);
        assertEquals("ann@app.example", received[4]);
        Message sent = conversation.getMessages().get(conversation.getMessages().size() - 1);
        ChatSession.await(() -> sent.getMessageStatus() == 1);

        ConversationImpl bobSide = new ConversationImpl(conversation.getId(), 1, null);
        bobSide.addContactMethodToConversation(new ContactMethodImpl("ann@app.example", ContactMethod.ContactMethodType.JID, null, null));
        bob.sendMessage(bobSide, new MessageImpl("bob-1", conversation.getId(), null, "hi ann", true), null);
        ChatSession.await(() -> controller.findMessageInList("bob-1", conversation.getMessages()) != null);
        assertEquals("hi ann", controller.findMessageInList("bob-1", conversation.getMessages()).getContent().getText());
        bob.disconnectClient();
    }

    /** A convo message that ann herself wrote lands in the conversation it was built for. */
    @Test
    public void ownConvoMessageLandsInItsConversation() {
        ChatSession.signIn("ann");
        ConversationController controller = ChatSession.controller();
        Conversation conversation = controller.getOrCreateConversation(
                ChatSession.app().appComponents.contactManager.getContactMethod("bob@app.example"));

        controller.receiveConvoMessage(new NpConvoMessageImpl("convo-1", conversation.getId(), controller.selfContactMethod,
                "see you", true, "ann", "bob", "c1", null, null, 1L, null, null, null, null));

        ChatSession.await(() -> controller.findMessageInList("convo-1", conversation.getMessages()) != null);
    }
}
