package com.gartabex.android.activity;

import static backend.TestBackend.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.gartabex.android.AppHost;
import com.lorlavel.textplus.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.Locale;

import backend.AccountEndpoints;
import backend.BackendServer;
import backend.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class AccountSettingsActivityTest {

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
    public void theAccountIsDeletedOnlyAfterItsTypedConfirmation() {
        AccountEndpoints accounts = TestBackend.accounts(server);
        accounts.addAccount("jack", "secret9");
        TestBackend.signIn("jack", "secret9");
        AccountSettingsActivity activity = Robolectric.buildActivity(AccountSettingsActivity.class).setup().get();

        AppHost.tap(activity.findViewById(R.id.settings_delete_account));
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText input = prompt.findViewById(R.id.input);
        input.setText("delete me");
        AppHost.tap(prompt.getButton(AlertDialog.BUTTON_POSITIVE));
        assertNotNull(accounts.account("jack"));
        assertEquals(View.VISIBLE, prompt.findViewById(R.id.error_text).getVisibility());

        input.setText(activity.getString(R.string.btn_delete).toUpperCase(Locale.getDefault()));
        AppHost.tap(prompt.getButton(AlertDialog.BUTTON_POSITIVE));
        await(() -> accounts.account("jack") == null);
        assertNull(accounts.account("jack"));
    }
}
