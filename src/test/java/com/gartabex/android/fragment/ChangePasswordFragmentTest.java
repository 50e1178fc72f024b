package com.gartabex.android.fragment;

import static backend.TestBackend.await;
import static backend.TestBackend.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.EditText;

import com.gartabex.android.AppHost;
import com.gartabex.android.activity.ChangePasswordActivity;
import com.lorlavel.textplus.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

import backend.AccountEndpoints;
import backend.BackendServer;
import backend.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class ChangePasswordFragmentTest {

    private static BackendServer server;

    @BeforeClass
    public static void startBackend() throws IOException {
        server = TestBackend.start();
    }

    @AfterClass
    public static void stopBackend() {
        server.stop();
    }

    private static void change(ChangePasswordActivity activity, String current, String next, String confirm) {
        ((EditText) activity.findViewById(R.id.current_password_editText)).setText(current);
        ((EditText) activity.findViewById(R.id.new_password_editText)).setText(next);
        ((EditText) activity.findViewById(R.id.confirm_password_editText)).setText(confirm);
        AppHost.tap(activity.findViewById(R.id.change_password));
    }

    @Test
    public void aMismatchIsRefusedAndAMatchingPasswordIsChanged() {
        AccountEndpoints.Account erin = TestBackend.accounts(server).addAccount("erin", "secret3");
        TestBackend.signIn("erin", "secret3");
        ChangePasswordActivity activity = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();

        change(activity, "secret3", "newSecret4", "NEWSECRET4");
        assertNotNull(shown(activity, ChangePasswordFragment.TAG_DIALOG_ERROR_MATCHING));
        assertEquals("secret3", erin.password);

        change(activity, "secret3", "newSecret4", "newSecret4");
        await(() -> erin.password.equals("newSecret4"));
    }
}
