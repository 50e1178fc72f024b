package com.gartabex.android.fragment;

import static backend.TestBackend.await;
import static backend.TestBackend.hub;
import static backend.TestBackend.shown;
import static org.junit.Assert.assertEquals;

import android.os.Build;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.gartabex.android.AppHost;
import com.gartabex.android.activity.LoginActivity;
import com.gartabex.android.push.PushHelper;
import com.lorlavel.textplus.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.Map;

import app.ads4.AppInfo;
import backend.AccountEndpoints;

@RunWith(RobolectricTestRunner.class)
public class LoginFragmentTest {

    @BeforeClass
    public static void startBackend() throws IOException {
        AppHost.startBackend();
        AppHost.backend.module(AccountEndpoints.class).addAccount("lorna", "secret1");
    }

    private static void logIn(LoginActivity activity, String username, String password) {
        ((EditText) activity.findViewById(R.id.email)).setText(username);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        AppHost.tap(activity.findViewById(R.id.login_btn));
    }

    @Test
    public void signingInOpensHomeAndRegistersThisDeviceUnderItsFields() {
        AppHost.signIn("lorna", "secret1");

        AccountEndpoints.Account account = AppHost.backend.module(AccountEndpoints.class).account("lorna");
        assertEquals(account.id, hub().getUserService().getUser().getUserId());
        await(() -> !account.devices.isEmpty());
        Map<String, Object> device = account.devices.get(0);
        assertEquals(AppInfo.getAppNetworkId(AppHost.app()), device.get("appName"));
        assertEquals(AppInfo.getVersionName(AppHost.app()), device.get("appVersion"));
        assertEquals(PushHelper.getPushToken(), device.get("pushToken"));
        assertEquals(AppInfo.PLATFORM, device.get("platform"));
        assertEquals(Build.MODEL, device.get("model"));
        assertEquals(hub().storage.getDeviceId(hub().getUserService().getUser().getCurrentPersona()), device.get("deviceUDID"));
        assertEquals(hub().storage.getDeviceIdentifier(), device.get("deviceIdentifier"));
    }

    @Test
    public void wrongPasswordIsRefusedAndTheThirdFailureOffersRecovery() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();

        logIn(activity, "lorna", "wrong-pw");
        await(() -> shown(activity, "com.textplus.android.DIALOG_ERROR") != null);
        DialogFragment error = (DialogFragment) shown(activity, "com.textplus.android.DIALOG_ERROR");
        assertEquals(activity.getString(R.string.error_login_wrong_username_or_password),
                error.requireArguments().getString(GartaBexCustomDialogFragment.DIALOG_BODY));
        error.dismiss();
        await(() -> shown(activity, "com.textplus.android.DIALOG_ERROR") == null);

        logIn(activity, "lorna", "wrong-pw");
        await(() -> shown(activity, "com.textplus.android.DIALOG_ERROR") != null);
        ((DialogFragment) shown(activity, "com.textplus.android.DIALOG_ERROR")).dismiss();
        await(() -> shown(activity, "com.textplus.android.DIALOG_ERROR") == null);

        logIn(activity, "lorna", "wrong-pw");
        await(() -> shown(activity, BaseAuthenticationFragment.TAG_DIALOG_THIRD_LOGIN_ERROR) != null);
    }
}
