package com.gartabex.android.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.contacts.ContactManager;
import app.conversations.ChatSession;
import app.messaging.XmppMessageWrapper;
import com.gartabex.android.AppHost;
import com.gartabex.android.activity.ComposeActivity;
import com.gartabex.android.activity.HomeActivity;
import com.gartabex.data.ContactMethod;
import com.lorlavel.textplus.R;

@RunWith(RobolectricTestRunner.class)
public class ComposeFragmentTest {

    @BeforeClass
    public static void startServers() throws Exception {
        ChatSession.start("ann", "bob");
    }

    @AfterClass
    public static void stopServers() {
        ChatSession.stop();
    }

    /** Text shared in from another app fills the compose screen and goes to the recipient picked. */
    @Test
    public void sharedTextIsSentToThePickedRecipient() {
        ChatSession.signIn("ann");
        List<Object[]> bobCalls = new CopyOnWriteArrayList<>();
        XmppMessageWrapper bob = ChatSession.peer("bob@app.example", bobCalls);
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "look at this")
                .setClass(ChatSession.app(), ComposeActivity.class);

        ComposeActivity screen = Robolectric.buildActivity(ComposeActivity.class, share).setup().get();
        ComposeFragment compose = (ComposeFragment) screen.getSupportFragmentManager().findFragmentByTag(ComposeFragment.TAG);
        assertEquals("look at this", ((EditText) screen.findViewById(R.id.messageInput)).getText().toString());
        ContactManager contacts = ChatSession.app().appComponents.contactManager;
        compose.addContactMethodToRecepients(contacts.getContactMethod("bob@app.example"), true);
        AppHost.tap(compose.getView().findViewById(R.id.sendButton));

        ChatSession.await(() -> received(bobCalls, "look at this"));
        bob.disconnectClient();
    }

    /** Opened for a persona (a profile's message action), the persona is the recipient and the typed text reaches it. */
    @Test
    public void composeOpenedForAPersonaSendsToIt() {
        ChatSession.signIn("ann");
        List<Object[]> bobCalls = new CopyOnWriteArrayList<>();
        XmppMessageWrapper bob = ChatSession.peer("bob@app.example", bobCalls);
        ContactManager contacts = ChatSession.app().appComponents.contactManager;
        contacts.getContactMethod("bob@app.example");
        Intent forBob = new Intent(ChatSession.app(), ComposeActivity.class)
                .putExtra(ComposeActivity.CONTACT_METHOD_BUNDLE, "bob@app.example");

        ComposeActivity screen = Robolectric.buildActivity(ComposeActivity.class, forBob).setup().get();
        ComposeFragment compose = (ComposeFragment) screen.getSupportFragmentManager().findFragmentByTag(ComposeFragment.TAG);
        ((EditText) compose.getView().findViewById(R.id.messageInput)).setText("hello from your profile");
        AppHost.tap(compose.getView().findViewById(R.id.sendButton));

        ChatSession.await(() -> received(bobCalls, "hello from your profile"));
        bob.disconnectClient();
    }

    /** Opened for an emergency number (the message action of a call to 911 in the call history), the number is not made a recipient and the text goes nowhere. */
    @Test
    public void anEmergencyNumberIsNotMadeARecipient() {
        ChatSession.signIn("ann");
        ContactMethod emergency = ChatSession.app().appComponents.contactManager
                .getOrCreateContactMethod(null, "911", ContactMethod.ContactMethodType.PSTN_MOBILE, null, null);
        Intent forEmergency = new Intent(ChatSession.app(), ComposeActivity.class)
                .putExtra(ComposeActivity.REAL_CONTACT_METHOD_BUNDLE, emergency);

        ComposeActivity screen = Robolectric.buildActivity(ComposeActivity.class, forEmergency).setup().get();
        ComposeFragment compose = (ComposeFragment) screen.getSupportFragmentManager().findFragmentByTag(ComposeFragment.TAG);
        ((EditText) compose.getView().findViewById(R.id.messageInput)).setText("help");
        AppHost.tap(compose.getView().findViewById(R.id.sendButton));
        long settle = System.currentTimeMillis() + 500;
        ChatSession.await(() -> System.currentTimeMillis() > settle);

        assertFalse(ChatSession.controller().hasMessagesWith(emergency));
        assertTrue(ChatSession.chat.getHistory().all().stream().noneMatch(kept -> "help".equals(kept.body)));
    }

    /** A user name typed in the compose screen's search is looked up on the user search screen (started for its result); the user found becomes the recipient. */
    @Test
    public void aUserFoundThroughTheSearchBecomesTheRecipient() {
        HomeActivity home = ChatSession.signIn("ann");
        shadowOf(home).clickMenuItem(R.id.action_compose);
        Activity compose = AppHost.follow(home, 3000);
        assertEquals(ComposeActivity.class, compose.getClass());

        AutoCompleteTextView search = compose.findViewById(R.id.searchContact);
        search.setText("bob");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Activity find = AppHost.follow(compose, 3000);
        assertEquals(Arrays.asList("bob", "Search", "Find a GartaBex user"), AppHost.texts(find));
        AppHost.tap(find.findViewById(R.id.search_button));

        // the user found goes back to the compose screen, which shows him as the recipient
        Activity[] screen = {find};
        ChatSession.await(() -> (screen[0] = AppHost.follow(screen[0], 100)) == compose);
        assertEquals(Arrays.asList("bob", "bob", "On the app"), AppHost.texts(compose));
    }

    private static boolean received(List<Object[]> calls, String text) {
        return calls.stream().anyMatch(c -> c[0].equals("onTextMessageReceived") && text.equals(c[3]));
    }
}
