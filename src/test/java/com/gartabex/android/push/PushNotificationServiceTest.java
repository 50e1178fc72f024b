package com.gartabex.android.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.gartabex.android.AppHost;
import com.lorlavel.textplus.R;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.calls.CallsFixture;
import app.contacts.ContactManager;
import app.notification.NotificationHelper;
import backend.TestBackend;

/**
 * The older GCM push: the broadcast receiver hands a push to PushNotificationService, which
 * posts the message notification for a message, rings for a call and drops a push meant for
 * another user.
 */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationServiceTest {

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

    /** Delivers a GCM push as the device does: to the receiver, which starts the push service. */
    private void push(String... keysAndValues) {
        Intent gcm = new Intent("com.google.android.c2dm.intent.RECEIVE");
        for (int i = 0; i < keysAndValues.length; i += 2) {
            gcm.putExtra(keysAndValues[i], keysAndValues[i + 1]);
        }
        shadowOf(fixture.app).clearStartedServices();
        fixture.app.sendOrderedBroadcast(gcm.setPackage(fixture.app.getPackageName()), null);
        AppHost.idleMoment();
        Intent started = shadowOf(fixture.app).getNextStartedService();
        assertEquals(PushNotificationService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(PushNotificationService.class, started).create().startCommand(0, 1);
    }

    @Test
    public void aMessagePushFromAKnownUserPostsTheMessageNotification() {
        ContactManager contacts = (ContactManager) fixture.app.appComponents.getContactService();
        contacts.getContactMethod(bob);
        CallsFixture.await(() -> !TextUtils.isEmpty(contacts.getContactMethod(bob).getPersona().getId()));

        push("pt", "0", "fj", bob, "tj", fixture.jid, "body", "bob: hello alice", "mid", "m-1");

        CallsFixture.await(() -> shadowOf(notifications).getNotification(NotificationHelper.PUSH_MESSAGE) != null);
    }

    @Test
    public void aCallPushStartsTheIncomingCall() {
        push("pt", "100", "fj", bob, "fn", "Bob", "body", "Bob", "pid", "pid-7", "ch", "host-3");

        CallsFixture.await(() -> fixture.calls.getCall(bob) != null);
    }

    @Test
    public void anEarningPushShowsTheEarnings() {
        push("pt", "200", "amt", "0.25");

        CallsFixture.await(() -> shadowOf(notifications).getNotification(8331) != null);
        assertEquals(fixture.app.getString(R.string.congratulations_text) + "!",
                shadowOf(shadowOf(notifications).getNotification(8331)).getContentTitle().toString());
    }

    @Test
    public void aPushForAnotherUserIsDropped() throws Exception {
        push("pt", "100", "fj", bob, "tj", bob, "fn", "Bob", "body", "Bob", "pid", "pid-7", "ch", "host-3");

        // Whatever the push started has run: main-thread work, then the call manager's own steps.
        AppHost.idleMoment();
        fixture.calls.eventExecutor.submit(() -> { }).get();
        AppHost.idleMoment();
        assertNull(fixture.calls.getCall(bob));
    }
}
