package com.gartabex.android.push;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.gartabex.android.GartaBexApplication;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import backend.AccountEndpoints;
import backend.BackendServer;
import backend.TestBackend;

/**
 * The older push registration: for a signed-in user it fetches the push token and registers the
 * device with it at the backend; a later run with a changed token updates that device record.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterForPushServiceTest {

    private BackendServer backend;
    private AccountEndpoints.Account account;
    private GartaBexApplication app;

    @BeforeClass
    public static void reservePorts() throws Exception {
        TestBackend.reservePorts();
    }

    @Before
    public void setUp() throws Exception {
        backend = TestBackend.startForTest();
        app = (GartaBexApplication) RuntimeEnvironment.getApplication();
        account = TestBackend.accounts(backend).addAccount("alice", "secret1");
        TestBackend.signIn("alice", "secret1");
    }

    @After
    public void tearDown() {
        TestBackend.stop(backend);
    }

    private void register() {
        RegisterForPushService service = Robolectric.buildService(RegisterForPushService.class).create().get();
        service.onHandleIntent(new Intent(app, RegisterForPushService.class));
    }

    @Test
    public void registeringSendsThePushTokenToTheBackend() {
        String token = FirebaseMessaging.getInstance().getToken().getResult();

        register();

        TestBackend.await(() -> token.equals(app.appComponents.storage.getFcmToken()));
        Map<String, Object> device = account.devices.get(0);
        assertEquals(token, device.get("pushToken"));
        assertEquals(true, device.get("pushEnabled"));
    }

    @Test
    public void aChangedTokenUpdatesTheRegisteredDevice() {
        register();
        TestBackend.await(() -> !account.devices.isEmpty());
        app.appComponents.storage.setFcmToken("fcm-older");

        register();

        String token = FirebaseMessaging.getInstance().getToken().getResult();
        TestBackend.await(() -> token.equals(app.appComponents.storage.getFcmToken()));
        assertEquals(1, account.devices.size());
        assertEquals(token, account.devices.get(0).get("pushToken"));
    }
}
