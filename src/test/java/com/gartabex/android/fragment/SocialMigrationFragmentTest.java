package com.gartabex.android.fragment;

import static backend.TestBackend.await;
import static backend.TestBackend.hub;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.gartabex.android.AppHost;
import com.gartabex.android.activity.SocialMigrationActivity;
import com.google.android.gms.auth.api.signin.SignInHubActivity;
import com.lorlavel.textplus.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.IOException;

import app.auth.providers.TpSocialAuthProvider;
import backend.AccountEndpoints;
import backend.BackendServer;
import backend.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class SocialMigrationFragmentTest {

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
    public void aPasswordAccountMovesToGoogleSignIn() {
        AccountEndpoints.Account lee = TestBackend.accounts(server).addAccount("lee", "secret11");
        TestBackend.signIn("lee", "secret11");
        SocialMigrationActivity activity = Robolectric.buildActivity(SocialMigrationActivity.class).setup().get();

        AppHost.tap(activity.findViewById(R.id.sign_in_with_google));
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SignInHubActivity.class.getName(), chooser.intent.getComponent().getClassName());
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, SignInHubActivity.signIn(chooser.intent));

        await(activity::isFinishing);
        assertNotNull(lee.socialUid);
        assertEquals(TpSocialAuthProvider.class, hub().getAuthProvider().getClass());
    }
}
