package com.gartabex.android;

import android.app.Activity;

import com.gartabex.android.activity.HomeActivity;
import com.gartabex.android.activity.LandingPageActivity;
import com.gartabex.android.activity.LoginActivity;
import com.gartabex.data.ContactMethod;
import com.gartabex.data.impl.ContactMethodImpl;
import com.gartabex.data.impl.ConversationImpl;
import com.gartabex.data.impl.MessageImpl;
import com.gartabex.util.LogHelper;
import com.firebase.ui.auth.KickoffActivity;
import com.google.android.play.core.assetpacks.h2_2;
import com.lorlavel.textplus.R;

import app.conversations.ChatSession;
import app.messaging.XmppMessageWrapper;
import backend.AccountEndpoints;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GartaBexApplicationTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        AppHost.startBackend();
        AppHost.backend.module(AccountEndpoints.class).addAccount("startuser", "secret31");
        AppHost.backend.module(AccountEndpoints.class).addAccount("startpeer", "secret32");
    }

    /** The app starts its services, and with nobody signed in the launcher leads to the landing screen. */
    @Test
    public void startShowsLandingWhenNobodyIsSignedIn() throws Exception {
        GartaBexApplication app = AppHost.app();
        assertTrue(LogHelper.sink instanceof startup.LogSink);
        assertNotNull(app.appComponents);
        assertSame(app.appComponents.getRemoteConfigService(), h2_2.e);
        assertNotNull(app.deviceRegistrar);
        assertTrue(app.urlConfig.umsUrl.startsWith(AppHost.backend.baseUrl()));
        assertFalse(app.appComponents.getUserService().isLoggedIn());

        Activity screen = AppHost.launch(3000);

        assertEquals(LandingPageActivity.class, screen.getClass());
    }

    /** The landing shows one "Sign up" and one "Log in", each with a size; they open the sign-up and the login screens. */
    @Test
    public void landingShowsOneSignUpAndOneLogInThatOpenTheirScreens() throws Exception {
        Activity landing = AppHost.launch(3000);
        List<String> texts = AppHost.texts(landing);
        assertEquals(texts.toString(), 1, Collections.frequency(texts, "Sign up"));
        assertEquals(texts.toString(), 1, Collections.frequency(texts, "Log in"));

        AppHost.tap(landing.findViewById(R.id.firebase_auth_button));
        assertEquals(KickoffActivity.class.getName(), shadowOf(landing).getNextStartedActivity().getComponent().getClassName());
        AppHost.tap(landing.findViewById(R.id.username_login_button));
        assertEquals(LoginActivity.class.getName(), shadowOf(landing).getNextStartedActivity().getComponent().getClassName());
    }

    /** The start as a phone runs it: signed in through landing and login, the app is on the chat and a text from another user shows in the inbox. */
    @Test
    public void signInThroughTheScreensConnectsTheChat() throws Exception {
        HomeActivity home = AppHost.signIn("startuser", "secret31");
        // the app's later starts of its single-top home reach the one shown
        assertEquals(AppHost.shownScreens().toString(), 1, AppHost.shownScreens().stream().filter(HomeActivity.class::isInstance).count());

        XmppMessageWrapper peer = ChatSession.peer("startpeer@app.example", new ArrayList<>());
        ConversationImpl conversation = new ConversationImpl("start-convo", 1, null);
        conversation.addContactMethodToConversation(new ContactMethodImpl("startuser@app.example", ContactMethod.ContactMethodType.JID, null, null));
        peer.sendMessage(conversation, new MessageImpl("start-1", "start-convo", null, "hello from the start", true), null);

        assertTrue(AppHost.idleUntil(() -> AppHost.texts(home).contains("hello from the start"), 30000));
        peer.disconnectClient();
    }
}
