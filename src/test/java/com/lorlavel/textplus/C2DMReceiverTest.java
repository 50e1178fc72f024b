package com.lorlavel.textplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.gartabex.android.AppHost;
import com.google.android.c2dm.C2DMBaseReceiver;
import com.lorlavel.textplus.view.convo.ConvoPostsActivity;
import com.lorlavel.textplus.view.startup.InitActivity;
import com.lorlavel.tplib.BaseApp;
import com.lorlavel.tplib.model.TextPlusAPI;
import com.lorlavel.tplib.view.BasePopupActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;
import java.util.function.BooleanSupplier;

import backend.AccountEndpoints;
import backend.BackendServer;

/**
 * The older app's C2DM push: a chat post is parsed, cached, popped up while the app is in the
 * background and notified in the status bar, whose notice opens the conversation; a push for
 * another member is dropped.
 */
@RunWith(RobolectricTestRunner.class)
public class C2DMReceiverTest {

    private BackendServer server;
    private App app;

    @Before
    public void setUp() throws Exception {
        server = new BackendServer().start();
        server.module(AccountEndpoints.class).addAccount("ann", "secret1");
        System.setProperty("gartabex.backend.url", server.baseUrl());
        app = App.from(RuntimeEnvironment.getApplication());
        final TextPlusAPI.LoginResult[] login = new TextPlusAPI.LoginResult[1];
        app.getTextPlusAPI().login("ann", "secret1", result -> login[0] = result);
        waitFor(() -> login[0] != null);
    }

    @After
    public void tearDown() {
        System.clearProperty("gartabex.backend.url");
        server.stop();
    }

    private static void waitFor(BooleanSupplier done) {
        assertTrue(AppHost.idleUntil(done, 30_000));
    }

    /** Delivers a push as C2DM does: its payload in the "message" extra of a RECEIVE intent. */
    private void push(String json) throws Exception {
        Intent intent = new Intent(C2DMBaseReceiver.C2DM_INTENT).putExtra("message", json);
        final C2DMReceiver receiver = Robolectric.buildService(C2DMReceiver.class, intent).create().startCommand(0, 1).get();
        waitFor(() -> shadowOf(receiver).isStoppedBySelf());
    }

    @Test
    public void aChatPostIsCachedPoppedUpAndNotified() throws Exception {
        push("{\"t\":\"c\",\"cid\":\"c-7\",\"ts\":1700000000000,\"body\":\" hi ann \",\"mid\":\"m-2\",\"un\":\"bob\",\"rname\":\"Bob\"}");

        TextPlusAPI.CachedConvo convo = app.getTextPlusAPI().getCachedConversations().get(0);
        assertEquals("c-7", convo.id);
        assertEquals("hi ann", convo.lastMessage);
        assertEquals("Bob", convo.senderNickname);

        Intent popup = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BasePopupActivity.class.getName(), popup.getComponent().getClassName());
        assertEquals("hi ann", popup.getStringExtra(BasePopupActivity.INTENT_MESSAGE));

        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(notifications).getNotification(0);
        assertEquals(1, shown.number);
        assertTrue(shown.tickerText.length() > 0);

        // Tapping it opens the conversation with the post.
        InitActivity init = Robolectric.buildActivity(InitActivity.class, shadowOf(shown.contentIntent).getSavedIntent()).setup().get();
        Intent next = shadowOf(init).getNextStartedActivity();
        assertEquals(ConvoPostsActivity.class.getName(), next.getComponent().getClassName());
        ConvoPostsActivity screen = Robolectric.buildActivity(ConvoPostsActivity.class, next).setup().get();
        assertEquals("Bob: hi ann", ((TextView) screen.getFragment().getView()).getText().toString());
    }

    @Test
    public void aSecondConversationsNoticeOpensThatConversation() throws Exception {
        push("{\"t\":\"c\",\"cid\":\"c-7\",\"ts\":1700000000000,\"body\":\"hi ann\",\"mid\":\"m-2\",\"un\":\"bob\",\"rname\":\"Bob\"}");
        push("{\"t\":\"c\",\"cid\":\"c-8\",\"ts\":1700000001000,\"body\":\"hey\",\"mid\":\"m-3\",\"un\":\"cal\",\"rname\":\"Cal\"}");

        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(notifications).getNotification(0);
        InitActivity init = Robolectric.buildActivity(InitActivity.class, shadowOf(shown.contentIntent).getSavedIntent()).setup().get();
        ConvoPostsActivity screen = Robolectric.buildActivity(ConvoPostsActivity.class, shadowOf(init).getNextStartedActivity()).setup().get();
        assertEquals("Cal: hey", ((TextView) screen.getFragment().getView()).getText().toString());
    }

    @Test
    public void aRegistrationRegistersThePushDeviceWithTheBackend() throws Exception {
        Intent intent = new Intent(C2DMBaseReceiver.REGISTRATION_CALLBACK_INTENT).putExtra(C2DMBaseReceiver.EXTRA_REGISTRATION_ID, "c2dm-reg-1");
        Robolectric.buildService(C2DMReceiver.class, intent).create().startCommand(0, 1);
        waitFor(() -> app.getC2DMState() == BaseApp.C2DMState.REGISTERED);

        Map<String, Object> device = server.module(AccountEndpoints.class).account("ann").devices.get(0);
        assertEquals("c2dm-reg-1", device.get("pushToken"));
        assertEquals(true, device.get("pushEnabled"));
    }

    @Test
    public void aPushForAnotherMemberIsDropped() throws Exception {
        push("{\"rid\":\"someone-else\",\"t\":\"c\",\"cid\":\"c-7\",\"body\":\"hi\"}");

        assertTrue(app.getTextPlusAPI().getCachedConversations().isEmpty());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
