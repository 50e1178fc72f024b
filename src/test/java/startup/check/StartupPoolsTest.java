package startup.check;

import static backend.TestBackend.await;
import static backend.TestBackend.hub;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

import backend.AccountEndpoints;
import backend.BackendServer;
import backend.TestBackend;

/** The start-up check reaches the device registration through the pool's push-token callback. */
@RunWith(RobolectricTestRunner.class)
public class StartupPoolsTest {

    private static BackendServer server;

    @BeforeClass
    public static void startBackend() throws IOException {
        server = TestBackend.start();
    }

    @AfterClass
    public static void stopBackend() {
        server.stop();
    }

    @Test
    public void thePlayServicesCheckRegistersTheDeviceUnderThePushToken() {
        AccountEndpoints.Account lee = TestBackend.accounts(server).addAccount("lee", "secret11");
        TestBackend.signIn("lee", "secret11");
        Context context = RuntimeEnvironment.getApplication();
        String token = FirebaseMessaging.getInstance().getToken().getResult();

        ServiceStartupHelper.checkPlayServices(context);

        await(() -> token.equals(hub().storage.getRegisteredAccountId()));
        assertEquals(1, lee.devices.size());
    }
}
