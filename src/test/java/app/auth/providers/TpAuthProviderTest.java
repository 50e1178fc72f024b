package app.auth.providers;

import static backend.TestBackend.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.gartabex.data.User;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

import app.auth.UserListener;
import backend.BackendServer;
import backend.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class TpAuthProviderTest {

    private static BackendServer server;

    @BeforeClass
    public static void startBackend() throws IOException {
        server = TestBackend.start();
        TestBackend.accounts(server).addAccount("bob", "secret2");
    }

    @AfterClass
    public static void stopBackend() {
        server.stop();
    }

    @Test
    public void aBannedUserIsLoggedOutWhenItsTicketIsRenewed() {
        TestBackend.signIn("bob", "secret2");
        TpAuthProvider provider = (TpAuthProvider) TestBackend.hub().getAuthProvider();
        int[] failure = {0};
        boolean[] loggedOut = {false};
        provider.addListener(new UserListener() {
            @Override
            public void onLoginFailed(int errorCode, int reason) {
                failure[0] = errorCode;
            }

            @Override
            public void onLoggedOut(User user, int reason) {
                loggedOut[0] = true;
            }
        });
        TestBackend.accounts(server).account("bob").banned = true;

        provider.fetchTicket();

        await(() -> loggedOut[0]);
        assertEquals(5005, failure[0]);
        assertNull(provider.getTokenStore().getTicket());
    }
}
