package app.account;

import static backend.TestBackend.await;
import static backend.TestBackend.hub;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.gartabex.user.VerificationService;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

import backend.AccountEndpoints;
import backend.BackendServer;
import backend.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class VerificationManagerTest {

    private static BackendServer server;

    @BeforeClass
    public static void startBackend() throws IOException {
        server = TestBackend.start();
    }

    @AfterClass
    public static void stopBackend() {
        server.stop();
    }

    private static boolean verified(AccountEndpoints.Account account, String value) {
        synchronized (TestBackend.accounts(server)) {
            return account.verifications.stream().anyMatch(v -> v.value.equals(value) && v.verified);
        }
    }

    @Test
    public void anEmailAndAPhoneAreVerifiedByCodeResentAndRemoved() {
        AccountEndpoints accounts = TestBackend.accounts(server);
        AccountEndpoints.Account gina = accounts.addAccount("gina", "secret6");
        TestBackend.signIn("gina", "secret6");
        VerificationManager verifications = (VerificationManager) hub().getVerificationService();

        verifications.sendVerification("gina@mail.example", VerificationService.VerificationType.EMAIL, true);
        await(() -> accounts.lastCode("gina@mail.example") != null);
        String firstCode = accounts.lastCode("gina@mail.example");
        verifications.sendVerification("gina@mail.example", VerificationService.VerificationType.EMAIL, true);
        await(() -> !firstCode.equals(accounts.lastCode("gina@mail.example")));
        assertNotEquals(firstCode, accounts.lastCode("gina@mail.example"));
        verifications.executor.execute(new VerifyCodeTask(verifications, "gina@mail.example", accounts.lastCode("gina@mail.example")));
        await(() -> verified(gina, "gina@mail.example"));

        verifications.sendVerification("+15551230001", VerificationService.VerificationType.PHONE, true);
        await(() -> accounts.lastCode("+15551230001") != null);
        verifications.executor.execute(new ConfirmVerificationTask(verifications, "+15551230001", accounts.lastCode("+15551230001")));
        await(() -> verified(gina, "+15551230001"));

        await(() -> hub().getUserService().getUser().getVerifications().size() == 2);
        verifications.deleteVerification("gina@mail.example");
        await(() -> !verified(gina, "gina@mail.example"));
        assertTrue(verified(gina, "+15551230001"));
    }
}
