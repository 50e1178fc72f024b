package startup.check;

import static backend.TestBackend.await;
import static backend.TestBackend.hub;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

import app.ads4.AppInfo;
import backend.AccountEndpoints;
import backend.BackendServer;
import backend.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class ServiceStartupHelperTest {

    private static BackendServer server;

    @BeforeClass
    public static void startBackend() throws IOException {
        server = TestBackend.start();
    }

    @AfterClass
    public static void stopBackend() {
        server.stop();
    }

    /** Job: a push token with no stored registration posts the device and keeps id and version. */
    @Test
    public void aNewTokenRegistersTheDevice() {
        AccountEndpoints.Account kim = TestBackend.accounts(server).addAccount("kim", "secret11");
        TestBackend.signIn("kim", "secret11");
        Context context = RuntimeEnvironment.getApplication();

        ServiceStartupHelper.checkUserSession("token-1", context);

        await(() -> "token-1".equals(hub().storage.getRegisteredAccountId()));
        assertEquals(1, kim.devices.size());
        assertEquals(AppInfo.getVersionCode(context), hub().storage.getRegisteredVersionCode());
    }

    /** The same token registered by another app version is registered again. */
    @Test
    public void aRegistrationOfAnotherVersionIsRenewed() {
        AccountEndpoints.Account ray = TestBackend.accounts(server).addAccount("ray", "secret11");
        TestBackend.signIn("ray", "secret11");
        Context context = RuntimeEnvironment.getApplication();
        int current = AppInfo.getVersionCode(context);
        hub().storage.setRegisteredAccountId("token-2");
        hub().storage.setRegisteredVersionCode(current - 1);

        ServiceStartupHelper.checkUserSession("token-2", context);

        await(() -> hub().storage.getRegisteredVersionCode() == current);
        assertEquals(1, ray.devices.size());
    }

    /** The same token registered by the running version is left as it is. */
    @Test
    public void aCurrentRegistrationPostsNothing() throws InterruptedException {
        AccountEndpoints.Account sam = TestBackend.accounts(server).addAccount("sam", "secret11");
        TestBackend.signIn("sam", "secret11");
        int registered = sam.devices.size();
        Context context = RuntimeEnvironment.getApplication();
        hub().storage.setRegisteredAccountId("token-3");
        hub().storage.setRegisteredVersionCode(AppInfo.getVersionCode(context));

        ServiceStartupHelper.checkUserSession("token-3", context);

        Thread.sleep(1000);
        assertEquals(registered, sam.devices.size());
    }
}
