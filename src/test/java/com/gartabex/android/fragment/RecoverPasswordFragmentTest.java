package com.gartabex.android.fragment;

import static backend.TestBackend.await;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.gartabex.android.AppHost;
import com.gartabex.android.activity.PasswordRecoverActivity;
import com.lorlavel.textplus.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;

import backend.AccountEndpoints;
import backend.BackendServer;
import backend.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class RecoverPasswordFragmentTest {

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
    public void aForgottenPasswordIsSentToTheVerifiedEmail() {
        AccountEndpoints accounts = TestBackend.accounts(server);
        AccountEndpoints.Account frank = accounts.addAccount("frank", "secret5");
        accounts.addVerified(frank, "frank@mail.example", "EMAIL");
        PasswordRecoverActivity activity = Robolectric.buildActivity(PasswordRecoverActivity.class).setup().get();

        ((EditText) activity.findViewById(R.id.recover_password_editTextView)).setText("frank");
        AppHost.tap(activity.findViewById(R.id.btn_recover_password));

        // The progress dialog shows first; the answer is the dialog with a message.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.successful_password_reset_message),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals(1, frank.resetsSent);
    }
}
