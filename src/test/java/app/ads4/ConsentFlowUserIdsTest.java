package app.ads4;

import static backend.TestBackend.await;
import static backend.TestBackend.hub;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.gartabex.android.GartaBexApplication;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.ironsource.mediationsdk.IronSource;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

import backend.BackendServer;
import backend.TestBackend;

/** Settled consent gives the signed-in user's id to the crash reporter and the ad SDKs (pool g0_2). */
@RunWith(RobolectricTestRunner.class)
public class ConsentFlowUserIdsTest {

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
    public void settledConsentHandsTheUserIdToCrashReportsAndAdSdks() {
        TestBackend.accounts(server).addAccount("kim", "secret11");
        TestBackend.signIn("kim", "secret11");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String userId = hub().userService.currentUser.getUserId();

        ((GartaBexApplication) activity.getApplication()).deviceRegistrar.complete(activity, false);

        await(() -> userId.equals(IronSource.getUserId()));
        assertEquals(userId, FirebaseCrashlytics.getInstance().getUserId());
    }
}
