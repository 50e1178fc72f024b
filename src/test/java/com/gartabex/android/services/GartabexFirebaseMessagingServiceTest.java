package com.gartabex.android.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.gartabex.android.AppHost;
import com.gartabex.android.activity.HomeActivity;
import com.gartabex.android.activity.InCallActivity;
import com.gartabex.android.activity.SplashScreenActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.lorlavel.textplus.R;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.calls.CallsFixture;
import app.contacts.ContactManager;
import app.notification.NotificationHelper;
import backend.TestBackend;

/**
 * A push reaches the app's messaging service as FCM delivers it; call pushes ring the call screen,
 * a missed call and a message post their notifications, a link push opens the app at the link.
 */
@RunWith(RobolectricTestRunner.class)
public class GartabexFirebaseMessagingServiceTest {

    private CallsFixture fixture;
    private String bob;
    private NotificationManager notifications;

    @BeforeClass
    public static void reservePorts() throws Exception {
        TestBackend.reservePorts();
    }

    @Before
    public void setUp() throws Exception {
        fixture = new CallsFixture("alice");
        notifications = (NotificationManager) fixture.app.getSystemService(Context.NOTIFICATION_SERVICE);
        bob = TestBackend.accounts(fixture.backend).addAccount("bob", "secret2").persona.jid;
    }

    @After
    public void tearDown() {
        fixture.close();
    }

    private void push(RemoteMessage message) {
        Robolectric.buildService(GartabexFirebaseMessagingService.class,
                FirebaseMessagingService.messageIntent(fixture.app, GartabexFirebaseMessagingService.class, message))
                .create().startCommand(0, 1);
    }

    /** A call push as the voice switch sends it: type, caller, name, persona id and channel. */
    private RemoteMessage callPush(String type) {
        return callPush(type, bob, "Bob");
    }

    private RemoteMessage callPush(String type, String from, String name) {
        return new RemoteMessage.Builder("fcm").addData("pt", type).addData("fj", from).addData("fn", name)
                .addData("body", name).addData("pid", "pid-7").addData("ch", "host-3").build();
    }

    /** The app is in the background: the call rings as a full-screen notification. */
    private InCallActivity ringingScreen() {
        CallsFixture.await(() -> shadowOf(notifications).getNotification(NotificationHelper.PUSH_INCOMING_CALL) != null);
        Notification ringing = shadowOf(notifications).getNotification(NotificationHelper.PUSH_INCOMING_CALL);
        Intent opens = shadowOf(ringing.fullScreenIntent).getSavedIntent();
        assertEquals(InCallActivity.class.getName(), opens.getComponent().getClassName());
        return Robolectric.buildActivity(InCallActivity.class, opens).setup().get();
    }

    @Test
    public void anIncomingCallPushRingsTheCallScreenAndAnsweringPicksTheCallUp() {
        push(callPush("100"));

        AppHost.tap(ringingScreen().findViewById(R.id.button_incoming_accept_call));

        CallsFixture.await(() -> !fixture.engine().invites.isEmpty());
        assertEquals("sip:*78@app.example", fixture.engine().invites.get(0).remoteAddress.asStringUriOnly());
        assertEquals("pid-7", fixture.engine().invites.get(0).params.getCustomHeader("X-PID"));
    }

    @Test
    public void aDeclinedPushedCallEndsWithoutDialing() {
        push(callPush("100"));

        AppHost.tap(ringingScreen().findViewById(R.id.button_incoming_decline_call));

        CallsFixture.await(() -> fixture.calls.getActiveCallCount() == 0);
        assertTrue(fixture.engine().invites.isEmpty());
    }

    @Test
    public void aRingingCallDeclinedFromItsNotificationEnds() {
        push(callPush("100"));
        CallsFixture.await(() -> shadowOf(notifications).getNotification(NotificationHelper.PUSH_INCOMING_CALL) != null);
        Notification ringing = shadowOf(notifications).getNotification(NotificationHelper.PUSH_INCOMING_CALL);

        // The first action is the decline button; its intent goes to the background calling service.
        Intent decline = shadowOf(ringing.actions[0].actionIntent).getSavedIntent();
        Robolectric.buildService(BackgroundCallingService.class, decline).create().startCommand(0, 1);

        CallsFixture.await(() -> fixture.calls.getActiveCallCount() == 0);
        assertTrue(fixture.engine().invites.isEmpty());
    }

    @Test
    public void anUnansweredCallIsDismissedAfterThirtySeconds() {
        push(callPush("100"));
        CallsFixture.await(() -> fixture.calls.getCall(bob) != null);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));

        CallsFixture.await(() -> fixture.calls.getCall(bob) == null);
        assertTrue(fixture.engine().invites.isEmpty());
    }

    @Test
    public void aMissedCallPushPostsTheMissedCallNotification() {
        push(callPush("100"));
        CallsFixture.await(() -> fixture.calls.getCall(bob) != null);

        push(callPush("101"));

        CallsFixture.await(() -> shadowOf(notifications).getNotification(NotificationHelper.PUSH_MISSED_CALL) != null);
        assertNull(fixture.calls.getCall(bob));
    }

    /** Bob's missed call is swiped away unused; Call on Carol's later missed call dials Carol. */
    @Test
    public void aLaterMissedCallsCallActionDialsItsOwnCaller() {
        String carol = TestBackend.accounts(fixture.backend).addAccount("carol", "secret3").persona.jid;
        push(callPush("100"));
        CallsFixture.await(() -> fixture.calls.getCall(bob) != null);
        push(callPush("101"));
        CallsFixture.await(() -> shadowOf(notifications).getNotification(NotificationHelper.PUSH_MISSED_CALL) != null);
        Notification bobs = shadowOf(notifications).getNotification(NotificationHelper.PUSH_MISSED_CALL);
        Robolectric.buildService(BackgroundNotificationService.class, shadowOf(bobs.deleteIntent).getSavedIntent())
                .create().startCommand(0, 1);

        push(callPush("100", carol, "Carol"));
        CallsFixture.await(() -> fixture.calls.getCall(carol) != null);
        push(callPush("101", carol, "Carol"));
        CallsFixture.await(() -> shadowOf(notifications).getNotification(NotificationHelper.PUSH_MISSED_CALL) != bobs);

        Notification carols = shadowOf(notifications).getNotification(NotificationHelper.PUSH_MISSED_CALL);
        Intent call = shadowOf(carols.actions[0].actionIntent).getSavedIntent();
        assertEquals(carol, call.getStringExtra("com.gartabex.android.fragment.INTENT_ADDRESS_TO_CALL"));
    }

    /** A call push on a 2G network posts a notification instead of ringing, on the calling channel. */
    @Test
    public void aCallPushOnASlowNetworkPostsItsNotificationOnTheCallingChannel() {
        shadowOf((ConnectivityManager) fixture.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE,
                        TelephonyManager.NETWORK_TYPE_EDGE, true, NetworkInfo.State.CONNECTED));

        push(callPush("100"));

        assertEquals(NotificationHelper.CALLING_CHANNEL_ID, shadowOf(notifications).getNotification(1339).getChannelId());
    }

    /** A type 300 push posts the received-messages inbox on the messages channel. */
    @Test
    public void aReceivedMessagesPushPostsTheInboxOnTheMessagesChannel() {
        push(new RemoteMessage.Builder("fcm").addData("pt", "300").addData("body", "You have new messages").build());

        assertEquals(NotificationHelper.MESSAGES_CHANNEL_ID,
                shadowOf(notifications).getNotification(NotificationHelper.PUSH_RECEIVE_MESSAGE).getChannelId());
    }

    @Test
    public void aMessagePushFromAKnownUserPostsTheMessageNotification() {
        // Bob is known: his persona was looked up before (an unknown sender waits for the lookup).
        ContactManager contacts = (ContactManager) fixture.app.appComponents.getContactService();
        contacts.getContactMethod(bob);
        CallsFixture.await(() -> !TextUtils.isEmpty(contacts.getContactMethod(bob).getPersona().getId()));

        push(new RemoteMessage.Builder("fcm").addData("pt", "0").addData("fj", bob).addData("tj", fixture.jid)
                .addData("body", "bob: hello alice").addData("mid", "m-1").addData("fdn", "Bob").build());

        CallsFixture.await(() -> shadowOf(notifications).getNotification(NotificationHelper.PUSH_MESSAGE) != null);
    }

    /** Messages from two people, then a missed call: the message notification still opens the conversations tab. */
    @Test
    public void aMissedCallLeavesTheMessageNotificationOpeningTheConversations() {
        String carol = TestBackend.accounts(fixture.backend).addAccount("carol", "secret3").persona.jid;
        ContactManager contacts = (ContactManager) fixture.app.appComponents.getContactService();
        contacts.getContactMethod(bob);
        contacts.getContactMethod(carol);
        CallsFixture.await(() -> !TextUtils.isEmpty(contacts.getContactMethod(bob).getPersona().getId())
                && !TextUtils.isEmpty(contacts.getContactMethod(carol).getPersona().getId()));
        push(new RemoteMessage.Builder("fcm").addData("pt", "0").addData("fj", bob).addData("tj", fixture.jid)
                .addData("body", "bob: hello alice").addData("mid", "m-1").addData("fdn", "Bob").build());
        push(new RemoteMessage.Builder("fcm").addData("pt", "0").addData("fj", carol).addData("tj", fixture.jid)
                .addData("body", "carol: hi alice").addData("mid", "m-2").addData("fdn", "Carol").build());
        CallsFixture.await(() -> shadowOf(notifications).getNotification(NotificationHelper.PUSH_MESSAGE) != null
                && shadowOf(shadowOf(notifications).getNotification(NotificationHelper.PUSH_MESSAGE).contentIntent).getSavedIntent()
                .getIntExtra(HomeActivity.GARTABEX_INT_NAVIGATE, -1) == HomeActivity.TAB_CONVERSATIONS);

        push(callPush("100"));
        CallsFixture.await(() -> fixture.calls.getCall(bob) != null);
        push(callPush("101"));
        CallsFixture.await(() -> shadowOf(notifications).getNotification(NotificationHelper.PUSH_MISSED_CALL) != null);

        Intent opens = shadowOf(shadowOf(notifications).getNotification(NotificationHelper.PUSH_MESSAGE).contentIntent).getSavedIntent();
        assertEquals(HomeActivity.TAB_CONVERSATIONS, opens.getIntExtra(HomeActivity.GARTABEX_INT_NAVIGATE, -1));
    }

    @Test
    public void aLinkPushOpensTheAppAtTheLink() {
        push(new RemoteMessage.Builder("fcm").setNotification("News", "Free calls today", null)
                .addData("link", "textplus://earn").build());

        Notification shown = shadowOf(notifications).getNotification(1117);
        assertEquals("Free calls today", shadowOf(shown).getContentText().toString());
        Intent opens = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(SplashScreenActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals("textplus://earn", opens.getStringExtra("link"));
    }

    @Test
    public void aTappedLinkPushOpensTheLinkOnceAndTheSplashGoes() {
        push(new RemoteMessage.Builder("fcm").setNotification("News", "Free calls today", null)
                .addData("link", "textplus://earn").build());
        Notification shown = shadowOf(notifications).getNotification(1117);

        // the user taps the notification
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class,
                shadowOf(shown.contentIntent).getSavedIntent()).setup().get();
        List<Intent> links = new ArrayList<>();
        AppHost.idleUntil(() -> {
            for (Intent started; (started = shadowOf(fixture.app).getNextStartedActivity()) != null; ) {
                if (Intent.ACTION_VIEW.equals(started.getAction())) {
                    links.add(started);
                }
            }
            return false;
        }, 3000);

        assertEquals(1, links.size());
        assertEquals("textplus://earn", links.get(0).getDataString());
        assertTrue(splash.isFinishing());
    }

    /** Two link pushes, the first not tapped: the notification shown opens the app at the second link. */
    @Test
    public void aLaterLinkPushOpensTheAppAtItsOwnLink() {
        push(new RemoteMessage.Builder("fcm").setNotification("News", "Free calls today", null)
                .addData("link", "textplus://earn").build());
        push(new RemoteMessage.Builder("fcm").setNotification("News", "New stickers", null)
                .addData("link", "textplus://store").build());

        Notification shown = shadowOf(notifications).getNotification(1117);
        assertEquals("New stickers", shadowOf(shown).getContentText().toString());
        assertEquals("textplus://store", shadowOf(shown.contentIntent).getSavedIntent().getStringExtra("link"));
    }

    /** FCM stops the service once the call push is handled; the call answered then stays up past thirty seconds. */
    @Test
    public void anAnsweredPushedCallStaysUpPastThirtySeconds() {
        Robolectric.buildService(GartabexFirebaseMessagingService.class,
                FirebaseMessagingService.messageIntent(fixture.app, GartabexFirebaseMessagingService.class, callPush("100")))
                .create().startCommand(0, 1).destroy();

        AppHost.tap(ringingScreen().findViewById(R.id.button_incoming_accept_call));
        CallsFixture.await(() -> !fixture.engine().invites.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));

        assertEquals(1, fixture.calls.getActiveCallCount());
    }
}
