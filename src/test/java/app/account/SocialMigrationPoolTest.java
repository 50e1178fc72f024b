package app.account;

import static backend.TestBackend.await;
import static backend.TestBackend.hub;
import static org.junit.Assert.assertEquals;

import com.gartabex.network.responses.SocialMigrationResponse;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;

import app.auth.SocialMigrationListener;
import backend.BackendServer;
import backend.TestBackend;

/** Social migration runs through the pool's migration body (MultiPurposeRunnable). */
@RunWith(RobolectricTestRunner.class)
public class SocialMigrationPoolTest {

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
    public void aTokenOfAnotherAccountsSocialSignInIsInUseAndABadTokenIsInvalid() {
        TestBackend.accounts(server).addAccount("ann", "secret11").socialUid = "uid-ann";
        TestBackend.accounts(server).addAccount("bob", "secret11");
        TestBackend.signIn("bob", "secret11");
        AtomicReference<SocialMigrationResponse.Error> error = new AtomicReference<>();
        SocialMigrationListener listener = new SocialMigrationListener() {
            @Override
            public void onMigrationSuccess(SocialMigrationResponse response) {
            }

            @Override
            public void onMigrationError(SocialMigrationResponse.Error e) {
                error.set(e);
            }
        };

        hub().userService.migrateSocialAccount("firebase:uid-ann", listener);
        await(() -> error.get() != null);
        assertEquals(SocialMigrationResponse.Error.SOCIAL_ACCOUNT_IN_USE, error.get());

        error.set(null);
        hub().userService.migrateSocialAccount("not-a-token", listener);
        await(() -> error.get() != null);
        assertEquals(SocialMigrationResponse.Error.INVALID_SOCIAL_TOKEN, error.get());
    }
}
