package com.gartabex.android.fragment;

import static backend.TestBackend.await;
import static backend.TestBackend.hub;
import static backend.TestBackend.shown;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.gartabex.android.activity.HomeActivity;
import com.gartabex.android.activity.LoginActivity;
import com.lorlavel.textplus.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

import com.gartabex.android.util.PermissionsUtil;
import backend.BackendServer;
import backend.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class LoginFragmentTest {

    private static BackendServer server;

    @BeforeClass
    public static void startBackend() throws IOException {
        server = TestBackend.start();
        TestBackend.accounts(server).addAccount("alice", "secret1");
    }

    @AfterClass
    public static void stopBackend() {
        server.stop();
    }

    private static void logIn(LoginActivity activity, String username, String password) {
        ((EditText) activity.findViewById(R.id.email)).setText(username);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        activity.findViewById(R.id.login_btn).performClick();
    }

    @Test
    public void usernameAndPasswordOpenHome() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(PermissionsUtil.permissions);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();

        logIn(activity, "alice", "secret1");

        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(TestBackend.accounts(server).account("alice").id, hub().getUserService().getUser().getUserId());
    }

    @Test
    public void wrongPasswordIsRefusedAndTheThirdFailureOffersRecovery() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();

        logIn(activity, "alice", "wrong-pw");
        await(() -> shown(activity, "com.textplus.android.DIALOG_ERROR") != null);
        DialogFragment error = (DialogFragment) shown(activity, "com.textplus.android.DIALOG_ERROR");
        assertEquals(activity.getString(R.string.error_login_wrong_username_or_password),
                error.requireArguments().getString(GartaBexCustomDialogFragment.DIALOG_BODY));
        error.dismiss();
        await(() -> shown(activity, "com.textplus.android.DIALOG_ERROR") == null);

        logIn(activity, "alice", "wrong-pw");
        await(() -> shown(activity, "com.textplus.android.DIALOG_ERROR") != null);
        ((DialogFragment) shown(activity, "com.textplus.android.DIALOG_ERROR")).dismiss();
        await(() -> shown(activity, "com.textplus.android.DIALOG_ERROR") == null);

        logIn(activity, "alice", "wrong-pw");
        await(() -> shown(activity, BaseAuthenticationFragment.TAG_DIALOG_THIRD_LOGIN_ERROR) != null);
    }
}
