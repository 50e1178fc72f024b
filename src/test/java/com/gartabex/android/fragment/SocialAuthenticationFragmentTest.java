package com.gartabex.android.fragment;

import static backend.TestBackend.await;
import static backend.TestBackend.hub;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.firebase.ui.auth.KickoffActivity;
import com.gartabex.android.AppHost;
import com.gartabex.android.activity.CustomizeNumberActivity;
import com.gartabex.android.activity.GartaBexGoSimAlertActivity;
import com.gartabex.android.activity.HomeActivity;
import com.gartabex.android.activity.LandingPageActivity;
import com.gartabex.android.util.PermissionsUtil;
import com.lorlavel.textplus.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.IOException;

import app.auth.providers.TpSocialAuthProvider;
import backend.BackendServer;
import backend.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class SocialAuthenticationFragmentTest {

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
    public void signingUpWithASocialAccountCreatesTheAccountAndOpensHome() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionsUtil.permissions);
        LandingPageActivity activity = Robolectric.buildActivity(LandingPageActivity.class).setup().get();

        AppHost.tap(activity.findViewById(R.id.firebase_auth_button));
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(KickoffActivity.class.getName(), signIn.intent.getComponent().getClassName());
        shadowOf(activity).getNextStartedActivity();
        Intent result = KickoffActivity.signIn(signIn.intent);
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_OK, result);

        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(TestBackend.accounts(server).socialAccount("google-com-user").id, hub().getUserService().getUser().getUserId());
        assertEquals(TpSocialAuthProvider.class, hub().getAuthProvider().getClass());

        // The new user is offered a number of their own as home opens (with the Go SIM alert, put off when it shows on top).
        assertTrue(home.getBooleanExtra(HomeActivity.INTENT_WAS_REGISTRATION, false));
        Activity top = AppHost.follow(AppHost.show(home), 500);
        if (top instanceof GartaBexGoSimAlertActivity) {
            AppHost.tap(top.findViewById(R.id.may_be_later_button));
            top = AppHost.follow(top, 500);
        }
        assertEquals(CustomizeNumberActivity.class, top.getClass());
    }
}
